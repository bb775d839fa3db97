// Stand-in for the Bukkit API type org.bukkit.entity.Golem (called members only).
package org.bukkit.entity;

public interface Golem extends Creature { }
