// Stand-in for the Bukkit API type org.bukkit.entity.Phantom (called members only).
package org.bukkit.entity;

public interface Phantom extends Flying, Enemy { }
