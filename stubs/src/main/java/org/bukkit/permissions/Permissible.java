// Stand-in for the Bukkit API type org.bukkit.permissions.Permissible (called members only).
package org.bukkit.permissions;

public interface Permissible extends ServerOperator {
    boolean hasPermission(String name);
}
