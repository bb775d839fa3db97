// Stand-in for the Bukkit API type org.bukkit.WorldBorder (called members only).
package org.bukkit;

public interface WorldBorder {
    World getWorld();
    Location getCenter();
    void setCenter(double x, double z);
    void setCenter(Location location);
    double getSize();
    void setSize(double newSize);
    boolean isInside(Location location);
}
