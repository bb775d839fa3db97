/*
 * Tests CompassPreferences, which keeps a server-wide switch and per-player switches for the
 * compass in a properties file, all on by default. The compass is shown only when both the server
 * switch and the player's own switch are on. The change methods return the new state and write it
 * to the file before it counts, so a failed write leaves the old values.
 */
package org.syvovel.theMob.hud.compass;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.syvovel.theMob.Harness;
import org.syvovel.theMob.hud.compass.CompassPreferences.Action;

class CompassPreferencesTest {
    @TempDir Path dir;

    @Test void switchesSurviveARestart() throws IOException {
        Path file = dir.resolve("compass.properties");
        CompassPreferences preferences = new CompassPreferences(file);
        UUID player = UUID.randomUUID(), other = UUID.randomUUID();
        assertTrue(preferences.visible(player));
        // Turning the switch off returns the new state, false.
        assertFalse(preferences.changePlayer(player, Action.OFF));
        assertFalse(preferences.changeServer(Action.TOGGLE));
        CompassPreferences reread = new CompassPreferences(file);
        assertFalse(reread.personalEnabled(player));
        assertTrue(reread.personalEnabled(other));
        assertFalse(reread.serverEnabled());
        // The other player's own switch is on, but the server switch being off hides the compass
        // for everyone.
        assertFalse(reread.visible(other));
        assertTrue(reread.changeServer(Action.ON));
        assertTrue(reread.visible(other));
        // Toggling the player's earlier off gives on.
        assertTrue(reread.changePlayer(player, Action.TOGGLE));
    }

    @Test void failedWriteKeepsTheOldValue() throws IOException {
        Path blocker = Files.writeString(dir.resolve("blocker"), "kein Ordner");
        // The parent of this path is a regular file, so creating the properties file must fail.
        CompassPreferences preferences = new CompassPreferences(blocker.resolve("compass.properties"));
        UUID player = UUID.randomUUID();
        assertThrows(IOException.class, () -> preferences.changeServer(Action.OFF));
        assertThrows(IOException.class, () -> preferences.changePlayer(player, Action.TOGGLE));
        assertTrue(preferences.serverEnabled());
        assertTrue(preferences.personalEnabled(player));
    }

    @Test void commandPersistsOwnSwitch() throws Exception {
        Harness h = Harness.start();
        try {
            h.command(h.admin, "mobkompass aus");
            // The command writes off the main thread, so this ticks until the answer arrives, for
            // at most 200 rounds.
            for (int i = 0; i < 200 && h.admin.messages().stream().noneMatch(m -> m.contains("ausgeschaltet")); i++) {
                Thread.sleep(10);
                h.tick(1);
            }
            assertTrue(h.admin.messages().stream().anyMatch(m -> m.contains("Kompass persoenlich ausgeschaltet")));
            Path file = h.plugin.getDataFolder().toPath().resolve("compass.properties");
            assertFalse(new CompassPreferences(file).personalEnabled(h.admin.getUniqueId()));
        } finally {
            h.close();
        }
    }
}
