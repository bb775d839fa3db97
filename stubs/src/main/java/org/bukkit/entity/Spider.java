// Stand-in for the Bukkit API type org.bukkit.entity.Spider (called members only).
package org.bukkit.entity;

public interface Spider extends Monster { }
