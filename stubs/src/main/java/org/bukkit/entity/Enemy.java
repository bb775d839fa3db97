// Stand-in for the Bukkit API type org.bukkit.entity.Enemy (called members only).
package org.bukkit.entity;

public interface Enemy extends LivingEntity { }
