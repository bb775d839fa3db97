// Stand-in for the Bukkit API type org.bukkit.entity.Monster (called members only).
package org.bukkit.entity;

public interface Monster extends Creature, Enemy { }
