// Stand-in for the Bukkit API type org.bukkit.entity.Snowball (called members only).
package org.bukkit.entity;

public interface Snowball extends Projectile { }
