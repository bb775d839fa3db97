// Stand-in for the Bukkit API type org.bukkit.entity.Creeper (called members only).
package org.bukkit.entity;

public interface Creeper extends Monster { }
