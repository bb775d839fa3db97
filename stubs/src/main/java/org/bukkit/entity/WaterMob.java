// Stand-in for the Bukkit API type org.bukkit.entity.WaterMob (called members only).
package org.bukkit.entity;

public interface WaterMob extends Creature { }
