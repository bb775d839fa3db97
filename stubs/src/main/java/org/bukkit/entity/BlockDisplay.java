// Stand-in for the Bukkit API type org.bukkit.entity.BlockDisplay (called members only).
package org.bukkit.entity;

public interface BlockDisplay extends Display { }
