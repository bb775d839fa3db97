// Stand-in for the Bukkit API type org.bukkit.entity.Blaze (called members only).
package org.bukkit.entity;

public interface Blaze extends Monster { }
