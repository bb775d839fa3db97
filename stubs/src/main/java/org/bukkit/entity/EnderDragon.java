// Stand-in for the Bukkit API type org.bukkit.entity.EnderDragon (called members only).
package org.bukkit.entity;

public interface EnderDragon extends ComplexLivingEntity, Boss, Mob, Enemy { }
