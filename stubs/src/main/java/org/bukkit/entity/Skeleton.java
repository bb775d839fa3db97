// Stand-in for the Bukkit API type org.bukkit.entity.Skeleton (called members only).
package org.bukkit.entity;

public interface Skeleton extends Monster { }
