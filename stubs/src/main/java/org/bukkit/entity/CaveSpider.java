// Stand-in for the Bukkit API type org.bukkit.entity.CaveSpider (called members only).
package org.bukkit.entity;

public interface CaveSpider extends Spider { }
