// Stand-in for the Bukkit API type org.bukkit.entity.Wither (called members only).
package org.bukkit.entity;

public interface Wither extends Monster, Boss { }
