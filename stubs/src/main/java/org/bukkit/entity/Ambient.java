// Stand-in for the Bukkit API type org.bukkit.entity.Ambient (called members only).
package org.bukkit.entity;

public interface Ambient extends Mob { }
