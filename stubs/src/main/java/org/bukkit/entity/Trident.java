// Stand-in for the Bukkit API type org.bukkit.entity.Trident (called members only).
package org.bukkit.entity;

public interface Trident extends AbstractArrow { }
