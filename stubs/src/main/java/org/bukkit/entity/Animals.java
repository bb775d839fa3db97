// Stand-in for the Bukkit API type org.bukkit.entity.Animals (called members only).
package org.bukkit.entity;

public interface Animals extends Ageable { }
