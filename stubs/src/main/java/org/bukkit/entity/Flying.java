// Stand-in for the Bukkit API type org.bukkit.entity.Flying (called members only).
package org.bukkit.entity;

public interface Flying extends Mob { }
