// Stand-in for the Bukkit API type org.bukkit.entity.Ageable (called members only).
package org.bukkit.entity;

public interface Ageable extends Creature {
}
