// Stand-in for the Bukkit API type org.bukkit.entity.SpectralArrow (called members only).
package org.bukkit.entity;

public interface SpectralArrow extends AbstractArrow { }
