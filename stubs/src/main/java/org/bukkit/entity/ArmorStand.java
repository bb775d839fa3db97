// Stand-in for the Bukkit API type org.bukkit.entity.ArmorStand (called members only).
package org.bukkit.entity;

public interface ArmorStand extends LivingEntity { }
