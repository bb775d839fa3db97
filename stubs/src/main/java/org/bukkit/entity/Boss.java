// Stand-in for the Bukkit API type org.bukkit.entity.Boss (called members only).
package org.bukkit.entity;

public interface Boss extends Entity { }
