// Stand-in for the Bukkit API type org.bukkit.Nameable (called members only).
package org.bukkit;

public interface Nameable {
    String getCustomName();
    void setCustomName(String name);
}
