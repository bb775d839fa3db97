// Stand-in for the Bukkit API type org.bukkit.entity.AnimalTamer (called members only).
package org.bukkit.entity;

public interface AnimalTamer {
}
