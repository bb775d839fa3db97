// Stand-in for the Bukkit API type org.bukkit.entity.Shulker (called members only).
package org.bukkit.entity;

public interface Shulker extends Golem, Enemy { }
