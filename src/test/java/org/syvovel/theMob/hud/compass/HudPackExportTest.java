/*
 * Tests the pieces that prepare the compass resource pack: shifting the font ascent, writing the
 * pack as a zip with a SHA-1 file beside it, and installing bundled config files without
 * overwriting. It also covers detecting another plug-in that serves a shared pack. CoinOverlay is
 * faked by a dynamic proxy so the detection code can be checked without that plug-in present.
 */
package org.syvovel.theMob.hud.compass;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipFile;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HudPackExportTest {
    @TempDir Path dir;

    @Test void exportWritesZipAndItsHash() throws Exception {
        Map<String, byte[]> pack = new HashMap<>();
        pack.put("pack.mcmeta", "{\"pack\":{}}".getBytes(StandardCharsets.UTF_8));
        pack.put("assets/betterhud/font/themob_compass.json", "{\"providers\":[{\"ascent\": -4}]}".getBytes(StandardCharsets.UTF_8));
        // With argument 2, the ascent in the compass font changes from -4 to 34.
        CompassHeaderLayout.correctPack(pack, 2);
        assertTrue(new String(pack.get("assets/betterhud/font/themob_compass.json"), StandardCharsets.UTF_8).contains("\"ascent\": 34"));
        HudPackExport.Result result = HudPackExport.write(pack, dir.resolve("resource-pack"));
        assertEquals("TheMob-Compass-26.3.zip", result.zip().getFileName().toString());
        String sha1 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(result.zip())));
        // The hash is the lowercase hex SHA-1 of the zip bytes, the same value that is returned
        // and written to the side file.
        assertEquals(sha1, result.sha1());
        assertEquals(sha1, Files.readString(result.zip().resolveSibling("TheMob-Compass-26.3.zip.sha1")));
        try (ZipFile zip = new ZipFile(result.zip().toFile())) {
            assertEquals(2, zip.size());
            assertArrayEquals(pack.get("pack.mcmeta"), zip.getInputStream(zip.getEntry("pack.mcmeta")).readAllBytes());
        }
        // Writing the same map again gives the same hash, so the zip does not vary between runs.
        assertEquals(sha1, HudPackExport.write(pack, dir.resolve("again")).sha1());
        // An entry whose name climbs out of the target folder is refused with an IOException.
        assertThrows(IOException.class, () -> HudPackExport.write(Map.of("../boese.txt", new byte[0]), dir.resolve("bad")));
    }

    @Test void bundledFilesInstallWithoutOverwriting() throws IOException {
        Path folder = dir.resolve("BetterHud");
        Path compass = Files.createDirectories(folder.resolve("compasses")).resolve("themob_compass.yml");
        Files.writeString(compass, "eigen: true\n");
        CompassFiles.install(folder, getClass().getClassLoader()::getResourceAsStream);
        // An existing compass file keeps its contents, while all other bundled files are still
        // installed.
        assertEquals("eigen: true\n", Files.readString(compass));
        for (String name : CompassFiles.FILES) assertTrue(Files.isRegularFile(folder.resolve(name)), name);
        CompassHeaderLayout.position(folder);
        assertEquals(CompassHeaderLayout.MARKER_Y, YamlConfiguration.loadConfiguration(folder.resolve("huds/themob_compass_marker.yml").toFile())
                .getInt("themob_compass_marker.layouts.1.pixel.y"));
    }

    static Plugin coinOverlay(String mode) throws Exception {
        PluginDescriptionFile description = new PluginDescriptionFile(new ByteArrayInputStream(
                "name: CoinOverlay\nmain: test.CoinOverlay\nversion: '1'\ncommands:\n  coins: {}\n  coinsadmin: {}\n".getBytes(StandardCharsets.UTF_8)));
        YamlConfiguration config = new YamlConfiguration();
        config.set("overlay.mode", mode);
        // Answers only the four methods the detection needs; any other call throws, so the test
        // fails if the code asks for more.
        return (Plugin) Proxy.newProxyInstance(Plugin.class.getClassLoader(), new Class<?>[]{Plugin.class}, (proxy, method, args) ->
                switch (method.getName()) {
                    case "isEnabled" -> true;
                    case "getDescription" -> description;
                    case "getConfig" -> config;
                    case "getName" -> "CoinOverlay";
                    default -> throw new UnsupportedOperationException(method.getName());
                });
    }

    @Test void coinOverlayServesTheSharedPack() throws Exception {
        assertFalse(CoinOverlayPack.active(null));
        // Only overlay mode resource_hud counts as serving a pack; a null plugin and mode CHAT do
        // not.
        assertTrue(CoinOverlayPack.active(coinOverlay("resource_hud")));
        assertFalse(CoinOverlayPack.active(coinOverlay("CHAT")));
        String url = "https://example.org/hud.zip", hash = "ABCDEF0123456789ABCDEF0123456789ABCDEF01";
        // The hash is trimmed and lowercased, and the id comes from the CoinOverlay prefix, the
        // url and that hash.
        PackOffer offer = CoinOverlayPack.offer(url, " " + hash + " ", "Laden?", false);
        assertEquals(UUID.nameUUIDFromBytes(("CoinOverlay:HUD:" + url + ":" + hash.toLowerCase()).getBytes(StandardCharsets.UTF_8)), offer.id());
        assertEquals(hash.toLowerCase(), offer.sha1());
        // An offer built directly with a null first argument gets a different id from the
        // CoinOverlay offer for the same url and hash.
        assertNotEquals(new PackOffer(null, url, hash, "Laden?", false, false).id(), offer.id());
        // An empty hash is refused.
        assertThrows(IllegalArgumentException.class, () -> CoinOverlayPack.offer(url, "", "Laden?", false));
    }
}
