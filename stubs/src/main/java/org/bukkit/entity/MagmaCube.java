// Stand-in for the Bukkit API type org.bukkit.entity.MagmaCube (called members only).
package org.bukkit.entity;

public interface MagmaCube extends Slime { }
