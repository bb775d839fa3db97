/*
 * Decides whether the CoinOverlay plugin is providing the shared HUD resource pack, and builds a
 * PackOffer with the same derived id CoinOverlay uses.
 */
package org.syvovel.theMob.hud.compass;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.plugin.Plugin;

/** The shared HUD pack CoinOverlay serves; TheMob then builds and offers no pack of its own. */
public final class CoinOverlayPack {
    private CoinOverlayPack() {}

    /** Enabled, offers its pack and admin commands and runs in resource HUD mode (a missing mode counts as such). */
    public static boolean active(Plugin coinOverlay) {
        // All checks must hold: the plugin is present and enabled, both commands are declared in
        // its description, and overlay.mode equals RESOURCE_HUD ignoring case, with that value
        // assumed when unset.
        return coinOverlay != null && coinOverlay.isEnabled()
                && coinOverlay.getDescription().getCommands().containsKey("coins")
                && coinOverlay.getDescription().getCommands().containsKey("coinsadmin")
                && "RESOURCE_HUD".equalsIgnoreCase(coinOverlay.getConfig().getString("overlay.mode", "RESOURCE_HUD"));
    }

    /** The offer CoinOverlay sends: PackOffer's id rule with CoinOverlay's name, so its status events match. */
    static PackOffer offer(String url, String sha1, String prompt, boolean required) {
        // The hash is normalised before it goes into the id, so differences in case or surrounding
        // whitespace give the same UUID.
        String hash = sha1.strip().toLowerCase(Locale.ROOT);
        // A name-based UUID is deterministic: the same url and hash always give the same id.
        UUID id = UUID.nameUUIDFromBytes(("CoinOverlay:HUD:" + url + ":" + hash).getBytes(StandardCharsets.UTF_8));
        return new PackOffer(id, url, hash, prompt, required, false);
    }
}
