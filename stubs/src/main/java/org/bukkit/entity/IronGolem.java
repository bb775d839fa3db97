// Stand-in for the Bukkit API type org.bukkit.entity.IronGolem (called members only).
package org.bukkit.entity;

public interface IronGolem extends Golem { }
