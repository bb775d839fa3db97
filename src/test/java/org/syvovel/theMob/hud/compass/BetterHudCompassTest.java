/*
 * Checks that the resource-pack compass turns on only after the admin reports the configured pack
 * as loaded, and that reloading rebuilds the pack. The CompassService exports the pack on a
 * background thread. The test therefore waits for the exported hash file before sending the status
 * event, and waits again for the reload message.
 */
package org.syvovel.theMob.hud.compass;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.bukkit.Bukkit;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;
import org.junit.jupiter.api.Test;
import org.syvovel.theMob.Harness;
import standin.betterhud.BetterHudStandInPlugin;

class BetterHudCompassTest {
    void await(Harness h, BooleanSupplier done) throws InterruptedException {
        // Sleeps 5 ms and ticks up to 1000 times, about five seconds, then fails if the condition
        // still does not hold.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) { Thread.sleep(5); h.tick(1); }
        assertTrue(done.getAsBoolean());
    }

    @Test void compassShowsAfterPackLoadAndReloadExportsThePack() throws Exception {
        Harness h = Harness.start();
        try {
            BetterHudStandInPlugin betterHud = BetterHudStandInPlugin.install(h.server);
            String url = "https://example.org/hud.zip", sha1 = "0123456789012345678901234567890123456789";
            h.plugin.getConfig().set("navigation-hud.resource-pack.url", url);
            h.plugin.getConfig().set("navigation-hud.resource-pack.sha1", sha1);
            CompassService compass = new CompassService(h.plugin);
            try {
                UUID admin = h.admin.getUniqueId();
                assertFalse(compass.resourceCompass(admin));
                Path sha1File = h.plugin.getDataFolder().toPath().resolve("resource-pack/TheMob-Compass-26.3.zip.sha1");
                await(h, () -> Files.exists(sha1File));
                Thread.sleep(100); // the build thread clears its busy flag right after writing
                // The pack id is a name-based UUID of the prefix, url and hash, so it must match
                // the id the service offers or the status event would not count.
                UUID pack = UUID.nameUUIDFromBytes(("TheMob:HUD:" + url + ":" + sha1).getBytes(StandardCharsets.UTF_8));
                Bukkit.getPluginManager().callEvent(new PlayerResourcePackStatusEvent(h.admin, pack,
                        PlayerResourcePackStatusEvent.Status.SUCCESSFULLY_LOADED));
                assertTrue(compass.resourceCompass(admin));
                // Once the pack is loaded, the compass and its marker are registered as hud
                // objects for the admin.
                assertEquals("[compass:themob_compass, hud:themob_compass_marker]", betterHud.getPlayerManager().getHudPlayer(admin)
                        .getHudObjects().keySet().stream().map(k -> k.type() + ":" + k.name()).sorted().toList().toString());
                h.command(h.admin, "mobkompass reload");
                await(h, () -> h.admin.messages().stream().anyMatch(m -> m.contains("SHA-1: ")));
                String hash = Files.readString(sha1File);
                // The hash in the reload message must equal the one now written in the file.
                assertTrue(h.admin.messages().stream().anyMatch(m -> m.contains("SHA-1: " + hash)), h.admin.messages().toString());
            } finally {
                compass.close();
            }
        } finally {
            h.close();
        }
    }
}
