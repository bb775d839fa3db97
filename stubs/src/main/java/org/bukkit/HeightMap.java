// Stand-in for the Bukkit API type org.bukkit.HeightMap (called members only).
package org.bukkit;

public enum HeightMap { MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES, OCEAN_FLOOR, OCEAN_FLOOR_WG, WORLD_SURFACE, WORLD_SURFACE_WG }
