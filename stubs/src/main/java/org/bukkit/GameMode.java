// Stand-in for the Bukkit API type org.bukkit.GameMode (called members only).
package org.bukkit;

/**
 * ADVENTURE is absent here, unlike Bukkit, so valueOf("ADVENTURE") throws.
 */
public enum GameMode { CREATIVE, SURVIVAL, SPECTATOR }
