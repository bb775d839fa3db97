/*
 * Checks what enabling the plugin sets up, plus a few admin commands, with a Harness started
 * before each test and closed after it. Most assertions on chat go through said, which looks for a
 * fragment in any message the player has received so far. The Base64 test instead reads only the
 * last message. The cases cover service and command registration, the reload permission and menu
 * rebuild, and turning a head's skin texture into Base64.
 */
package org.syvovel.theMob;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.syvovel.theMob.api.TheMobApi;
import org.syvovel.theMob.api.dungeon.TheMobDungeonApi;
import org.syvovel.theMob.hud.compass.CompassService;
import standin.entity.StandInPlayer;

class TheMobStartTest {
    Harness h;

    @BeforeEach void start() throws Exception { h = Harness.start(); }
    @AfterEach void stop() throws Exception { h.close(); }

    /**
     * A fragment matches if any message so far contains it, including replies to earlier commands
     * in the same test.
     */
    boolean said(StandInPlayer player, String part) { return player.messages().stream().anyMatch(m -> m.contains(part)); }

    @Test void enablingRegistersApisAndCommands() {
        // The registered API must be the very instance the plugin exposes, not merely an object of
        // the same type.
        assertSame(h.plugin.api(), Bukkit.getServicesManager().load(TheMobApi.class));
        assertNotNull(Bukkit.getServicesManager().load(TheMobDungeonApi.class));
        assertInstanceOf(TheMobCommand.class, h.plugin.getCommand("mob").getExecutor());
        assertInstanceOf(CompassService.class, h.plugin.getCommand("mobkompass").getExecutor());
        assertTrue(h.command(h.admin, "mob help"));
        // The unknown subcommand is judged by its reply, not by the return value.
        h.command(h.admin, "mob unsinn");
        assertTrue(said(h.admin, "Unbekannter Unterbefehl"));
    }

    @Test void reloadNeedsPermissionAndKeepsTheMenuWorking() {
        StandInPlayer guest = h.player("Gast", false);
        // A player without operator status gets a reply that names the missing permission.
        h.command(guest, "mob reload");
        assertTrue(said(guest, "themob.reload"));
        // The old menus object is kept to prove that reload builds a new one and that the new one
        // still opens.
        var menus = h.plugin.adminMenus();
        h.command(h.admin, "mob reload");
        assertTrue(said(h.admin, "TheMob neu geladen"));
        assertNotSame(menus, h.plugin.adminMenus());
        assertTrue(h.plugin.adminMenus().open(h.admin));
    }

    @Test void headTextureAsBase64() throws Exception {
        // Three steps follow: an empty hand, then a head without a profile, then a head with a
        // skin URL. Each step expects a different reply.
        h.command(h.admin, "mob get base64");
        assertTrue(said(h.admin, "Halte einen Spielerkopf"));
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        h.admin.getInventory().setItemInMainHand(head);
        h.command(h.admin, "mob get base64");
        assertTrue(said(h.admin, "keine Textur"));
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        PlayerProfile profile = Bukkit.createPlayerProfile(UUID.randomUUID(), "Kopf");
        PlayerTextures textures = profile.getTextures();
        String url = "http://textures.minecraft.net/texture/abc123";
        textures.setSkin(new URL(url));
        profile.setTextures(textures);
        meta.setOwnerProfile(profile);
        head.setItemMeta(meta);
        h.admin.getInventory().setItemInMainHand(head);
        h.command(h.admin, "mob get base64");
        String line = h.admin.messages().get(h.admin.messages().size() - 1);
        // The value is the last space-separated word of the last message with the § colour codes
        // removed. For example, a line ending in " §axyz" yields "xyz".
        String value = line.substring(line.lastIndexOf(' ') + 1).replaceAll("§.", "");
        // The decoded text must be exactly this JSON, with no extra fields or whitespace.
        assertEquals("{\"textures\":{\"SKIN\":{\"url\":\"" + url + "\"}}}",
                new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8));
    }
}
