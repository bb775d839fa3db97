// Stand-in for the Bukkit API type org.bukkit.entity.Arrow (called members only).
package org.bukkit.entity;

public interface Arrow extends AbstractArrow { }
