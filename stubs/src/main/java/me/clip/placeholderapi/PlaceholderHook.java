// Stand-in for the PlaceholderAPI type me.clip.placeholderapi.PlaceholderHook (called members only).
package me.clip.placeholderapi;

import org.bukkit.OfflinePlayer;

public abstract class PlaceholderHook {
    /**
     * Always null in this stub, whereas PlaceholderAPI's version passes the request on to
     * onPlaceholderRequest, which subclasses may override.
     */
    public String onRequest(OfflinePlayer player, String params) { return null; }
}
