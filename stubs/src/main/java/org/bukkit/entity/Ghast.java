// Stand-in for the Bukkit API type org.bukkit.entity.Ghast (called members only).
package org.bukkit.entity;

public interface Ghast extends Flying, Enemy { }
