// Stand-in for the Bukkit API type org.bukkit.entity.Villager (called members only).
package org.bukkit.entity;

public interface Villager extends Ageable { }
