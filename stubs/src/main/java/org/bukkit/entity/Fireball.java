// Stand-in for the Bukkit API type org.bukkit.entity.Fireball (called members only).
package org.bukkit.entity;

public interface Fireball extends Projectile { }
