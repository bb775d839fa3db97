// Stand-in for the Bukkit API type org.bukkit.entity.ComplexLivingEntity (called members only).
package org.bukkit.entity;

public interface ComplexLivingEntity extends LivingEntity { }
