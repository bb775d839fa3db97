// Stand-in for the Bukkit API type org.bukkit.entity.Enderman (called members only).
package org.bukkit.entity;

public interface Enderman extends Monster { }
