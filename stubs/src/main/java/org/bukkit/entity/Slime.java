// Stand-in for the Bukkit API type org.bukkit.entity.Slime (called members only).
package org.bukkit.entity;

public interface Slime extends Mob, Enemy {
}
