/*
 * Checks the navigation action-bar line: facing, the nearest custom mob with its distance, and the
 * combat marker that appears after a hit and times out. Tests either build their own
 * NaviHudService and close it in finally, or tick the Harness and read the action bars the plugin
 * sends itself. The latter also covers the bars stopping and resuming when the hud and compass
 * switches are turned off and on.
 */
package org.syvovel.theMob.hud;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.syvovel.theMob.Harness;
import org.syvovel.theMob.api.MobDefinition;

class NaviHudServiceTest {
    Harness h;

    @BeforeEach void start() throws Exception { h = Harness.start(); }
    @AfterEach void stop() throws Exception { h.close(); }

    LivingEntity spawn() {
        // Takes the alphabetically first non-boss definition so the spawned mob is the same on
        // every run, then returns it as the only living custom mob.
        String id = h.plugin.api().definitions().stream().filter(d -> !d.boss()).map(MobDefinition::id).sorted().findFirst().orElseThrow();
        assertTrue(h.command(h.admin, "mob spawn " + id));
        return h.plugin.mobs().getAllLivingMobs().iterator().next();
    }

    /**
     * Latest action bar sent to the admin, or an empty string when none was sent yet.
     */
    String lastBar() { List<String> bars = h.admin.actionBars(); return bars.isEmpty() ? "" : bars.get(bars.size() - 1); }

    @Test void lineShowsFacingAndNearestMob() {
        NaviHudService hud = new NaviHudService(h.plugin, null);
        try {
            Location at = h.admin.getLocation().clone();
            // Yaw 180 faces north, which the line shows as N.
            at.setYaw(180f);
            h.admin.teleport(at);
            assertEquals("§6Richtung §fN §8| §7Kein Mob in 48m", hud.line(h.admin));
            LivingEntity mob = spawn();
            String line = hud.line(h.admin);
            assertTrue(line.contains(h.plugin.mobs().mobIdOf(mob)), line);
            long distance = Math.round(mob.getLocation().distance(h.admin.getLocation()));
            // The distance is rounded to whole metres before it is shown.
            assertTrue(line.contains(" §f" + distance + "m "), line);
        } finally {
            hud.close();
        }
    }

    @Test void combatIsMarkedThenExpires() {
        NaviHudService hud = new NaviHudService(h.plugin, null);
        try {
            hud.markCombat(h.admin);
            assertTrue(hud.line(h.admin).contains("Im Kampf"));
            // Runs 220 ticks, eleven seconds at 20 ticks a second, past the point where the marker
            // must have expired.
            h.tick(10 * 20 + 20);
            assertFalse(hud.line(h.admin).contains("Im Kampf"));
        } finally {
            hud.close();
        }
        LivingEntity mob = spawn();
        h.tick(20);
        assertTrue(lastBar().startsWith("§6Richtung") || lastBar().startsWith("Richtung"), lastBar());
        assertFalse(lastBar().contains("Im Kampf"));
        h.admin.attack(mob);
        h.tick(10);
        // A real attack through the server marks the plugin's own HUD as in combat within ten
        // ticks.
        assertTrue(lastBar().contains("Im Kampf"), lastBar());
    }

    @Test void toggleHidesOwnHud() {
        h.tick(20);
        assertTrue(h.command(h.admin, "mob toggle hud"));
        assertTrue(h.admin.messages().stream().anyMatch(m -> m.contains("Navigations-HUD ausgeschaltet")));
        int shown = h.admin.actionBars().size();
        h.tick(40);
        // No new bars arrive while the HUD is off.
        assertEquals(shown, h.admin.actionBars().size());
        h.command(h.admin, "mob toggle hud");
        h.tick(20);
        assertTrue(h.admin.actionBars().size() > shown);
    }

    /** The compass switch is written off the main thread; waits for its answer. */
    void compass(String line) throws InterruptedException {
        int before = h.admin.messages().size();
        h.command(h.admin, line);
        // Sleeps and ticks for up to 200 rounds until a new message arrives, so the main thread
        // can run what the write sends back.
        for (int i = 0; i < 200 && h.admin.messages().size() == before; i++) { Thread.sleep(10); h.tick(1); }
    }

    @Test void compassPreferenceHidesTheTextCompass() throws Exception {
        // Runs once for the player's own switch and once for the server-wide one; either switch
        // set to off must stop the bars.
        for (String scope : List.of("mobkompass ", "mobkompass server ")) {
            compass(scope + "aus");
            int shown = h.admin.actionBars().size();
            h.tick(40);
            assertEquals(shown, h.admin.actionBars().size(), scope);
            compass(scope + "an");
            h.tick(20);
            assertTrue(h.admin.actionBars().size() > shown, scope);
        }
    }
}
