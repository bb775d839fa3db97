/*
 * PlaceholderAPI expansion registered under the "themob" identifier that resolves each placeholder
 * request by passing the requesting player's UUID and the lowercased parameter to
 * IntegrationManager.placeholder.
 */
package org.syvovel.theMob.integration.placeholder;

import java.util.Locale;
import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.syvovel.theMob.TheMob;
import org.syvovel.theMob.integration.IntegrationManager;

/**
 * PlaceholderAPI hook; this class only forwards requests to the integration manager.
 */
public final class TheMobExpansion extends PlaceholderExpansion {

    private final TheMob plugin;
    private final IntegrationManager integrations;

    public TheMobExpansion(TheMob plugin, IntegrationManager integrations) {
        this.plugin = plugin;
        this.integrations = integrations;
    }

    @Override public String getIdentifier() { return "themob"; }
    @Override public String getAuthor()     { return "PluginAuthor"; }
    @Override public String getVersion()    { return plugin.getDescription().getVersion(); }
    /**
     * Returning true asks PlaceholderAPI to keep this expansion registered when PlaceholderAPI
     * itself reloads.
     */
    @Override public boolean persist()      { return true; }

    @Override
    public String onRequest(OfflinePlayer player, String parameter) {
        // A null player is replaced by a fixed UUID so the manager still receives an id instead of
        // the lookup failing.
        UUID id = player == null ? new UUID(0, 0) : player.getUniqueId();
        // Locale.ROOT keeps case folding independent of the server locale, so parameters match the
        // same way everywhere.
        return integrations.placeholder(id, parameter.toLowerCase(Locale.ROOT));
    }
}
