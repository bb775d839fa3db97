// Stand-in for the Bukkit API type org.bukkit.entity.Creature (called members only).
package org.bukkit.entity;

public interface Creature extends Mob { }
