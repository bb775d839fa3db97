// Stand-in for the PlaceholderAPI type me.clip.placeholderapi.PlaceholderHook (called members only).
package me.clip.placeholderapi;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public abstract class PlaceholderHook {
    /** Online players go to onPlaceholderRequest with the Player, others with null. */
    public String onRequest(OfflinePlayer player, String params) {
        Player online = player == null ? null : player.getPlayer();
        return onPlaceholderRequest(online, params);
    }
    public String onPlaceholderRequest(Player player, String params) { return null; }
}
