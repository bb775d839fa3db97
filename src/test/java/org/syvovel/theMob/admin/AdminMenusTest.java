/*
 * Drives the admin menu the way a player would. Commands open the menu, click finds a button in
 * the open top inventory by its plain display name and clicks it, and answer sends chat text to a
 * prompt. Each click and answer is followed by one server tick before the next step. The tests
 * check who may open the menu, spawning through the menu, saving a config value with validation,
 * backup and detection of outside changes, and creating a mob file with an id check.
 */
package org.syvovel.theMob.admin;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.syvovel.theMob.Harness;
import org.syvovel.theMob.api.MobDefinition;
import org.syvovel.theMob.compat.Views;
import standin.entity.StandInPlayer;

class AdminMenusTest {
    Harness h;
    Path data;

    /**
     * data is the plugin's data folder, where config.yml and the created mob files are read back
     * from disk.
     */
    @BeforeEach void start() throws Exception { h = Harness.start(); data = h.plugin.getDataFolder().toPath(); }
    @AfterEach void stop() throws Exception { h.close(); }

    boolean said(StandInPlayer player, String part) { return player.messages().stream().anyMatch(m -> m.contains(part)); }

    void click(String name) {
        Inventory top = Views.top(h.admin.getOpenInventory());
        // A null top inventory skips the loop and ends in fail.
        for (int slot = 0; top != null && slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            // Names are compared after stripping § colour codes, and the first matching slot wins.
            if (item != null && item.hasItemMeta() && item.getItemMeta().getDisplayName().replaceAll("§.", "").equals(name)) {
                h.admin.click(slot);
                h.tick(1);
                return;
            }
        }
        // fail throws, so a missing button stops the test at the step that expected it.
        fail("Kein Knopf '" + name + "' offen");
    }

    /**
     * A chat answer is followed by one tick, just as a click is.
     */
    void answer(String text) { h.admin.chat(text); h.tick(1); }

    @Test void menuOpensForAdminsOnly() {
        assertTrue(h.command(h.admin, "mob menu"));
        assertInstanceOf(AdminMenuHolder.class, Views.top(h.admin.getOpenInventory()).getHolder());
        StandInPlayer guest = h.player("Gast", false);
        h.command(guest, "mob menu");
        assertTrue(said(guest, "themob.admin.menu"));
        Inventory top = Views.top(guest.getOpenInventory());
        // The check passes if the guest has no top inventory or one whose holder is not an
        // AdminMenuHolder.
        assertFalse(top != null && top.getHolder() instanceof AdminMenuHolder);
    }

    @Test void clickPathSpawnsAMob() {
        // Sorting and taking the first non-boss id picks the same mob on every run.
        String id = h.plugin.api().definitions().stream().filter(d -> !d.boss()).map(MobDefinition::id).sorted().findFirst().orElseThrow();
        h.command(h.admin, "mob menu");
        click("Mobs und Bosse");
        click("Suchen");
        // The id is typed into the search prompt, and its result button is then clicked by the
        // same text.
        answer(id);
        click(id);
        // Counting before and after proves that exactly one mob was added, and the next assertion
        // checks that one living mob carries the chosen id.
        int before = h.plugin.mobs().getAllLivingMobs().size();
        click("Hier spawnen");
        assertEquals(before + 1, h.plugin.mobs().getAllLivingMobs().size());
        assertTrue(h.plugin.mobs().getAllLivingMobs().stream().anyMatch(mob -> id.equals(h.plugin.mobs().mobIdOf(mob))));
    }

    /**
     * Walks the menus to the editor for mob-radar.radius in config.yml.
     */
    void openRadius() {
        h.command(h.admin, "mob menu");
        click("Alle Einstellungen");
        click("config.yml");
        click("mob-radar");
        click("radius");
    }

    /**
     * Loads the file from disk on each call, so only values actually written are seen.
     */
    double savedRadius() { return YamlConfiguration.loadConfiguration(data.resolve("config.yml").toFile()).getDouble("mob-radar.radius"); }

    @Test void editorSavesCheckedValuesWithBackup() {
        openRadius();
        click("Wert aendern");
        // The non-numeric answer must be rejected and mentioned in the reply. The valid value 64
        // is entered afterwards.
        answer("viel");
        assertTrue(said(h.admin, "viel"));
        click("Wert aendern");
        answer("64");
        // Saving needs a second confirm click, and a backup appears next to the file as
        // config.yml.admin.bak.
        click("Speichern");
        click("Bestaetigen");
        assertTrue(said(h.admin, "Gespeichert und gesichert"));
        assertEquals(64.0, savedRadius());
        assertTrue(Files.exists(data.resolve("config.yml.admin.bak")));
    }

    @Test void editorRefusesAFileChangedOnDisk() throws Exception {
        openRadius();
        click("Wert aendern");
        answer("12");
        Path config = data.resolve("config.yml");
        // Appending a comment changes config.yml between editing and saving, and the editor must
        // detect this.
        Files.writeString(config, Files.readString(config) + "\n# fremde Aenderung\n");
        click("Speichern");
        click("Bestaetigen");
        assertTrue(said(h.admin, "inzwischen geaendert"));
        // The radius on disk must not be the unsaved 12.
        assertNotEquals(12.0, savedRadius());
    }

    @Test void newMobNeedsAValidFreeId() throws Exception {
        h.command(h.admin, "mob menu");
        click("Mobs und Bosse");
        click("Neuen Mob anlegen");
        // An id with a space and '!' is refused, and no file is written for it.
        answer("Boeser Mob!");
        assertTrue(said(h.admin, "Ungueltige Mob-ID"));
        click("Neuen Mob anlegen");
        // A valid id creates mobs/admin/test_mob.yml, whose mob-id key holds the id.
        answer("test_mob");
        Path file = data.resolve("mobs/admin/test_mob.yml");
        assertEquals("test_mob", YamlConfiguration.loadConfiguration(file.toFile()).getString("mob-id"));
        h.command(h.admin, "mob menu");
        click("Mobs und Bosse");
        click("Neuen Mob anlegen");
        answer("test_mob");
        assertTrue(said(h.admin, "bereits gespeichert"));
        // Entering the same id again must leave exactly one file in mobs/admin.
        assertEquals(List.of(file), Files.list(file.getParent()).toList());
    }
}
