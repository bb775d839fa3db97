// Stand-in for the Bukkit API type org.bukkit.entity.Zombie (called members only).
package org.bukkit.entity;

public interface Zombie extends Monster, Ageable { }
