// Stand-in for the Bukkit API type org.bukkit.WorldBorder (called members only).
package org.bukkit;

public interface WorldBorder {
    World getWorld();
    double getSize();
    boolean isInside(Location location);
}
