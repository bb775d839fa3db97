// Stand-in for the Bukkit API type org.bukkit.entity.Wolf (called members only).
package org.bukkit.entity;

public interface Wolf extends Tameable { }
