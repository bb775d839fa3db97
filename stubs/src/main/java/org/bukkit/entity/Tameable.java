// Stand-in for the Bukkit API type org.bukkit.entity.Tameable (called members only).
package org.bukkit.entity;

public interface Tameable extends Animals {
    boolean isTamed();
    AnimalTamer getOwner();
}
