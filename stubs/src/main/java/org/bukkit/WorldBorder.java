// Stand-in for the Bukkit API type org.bukkit.WorldBorder (called members only).
package org.bukkit;

public interface WorldBorder {
    boolean isInside(Location location);
}
