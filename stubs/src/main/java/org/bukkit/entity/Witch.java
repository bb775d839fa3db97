// Stand-in for the Bukkit API type org.bukkit.entity.Witch (called members only).
package org.bukkit.entity;

public interface Witch extends Monster { }
