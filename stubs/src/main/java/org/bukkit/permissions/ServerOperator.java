// Stand-in for the Bukkit API type org.bukkit.permissions.ServerOperator.
package org.bukkit.permissions;

/**
 * Bukkit's interface declares isOp and setOp; this stub declares neither.
 */
public interface ServerOperator {
}
