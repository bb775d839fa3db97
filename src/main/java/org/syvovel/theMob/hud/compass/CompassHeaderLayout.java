/*
 * Pins the compass to the top of the screen in two ways. position writes fixed pixel rows into
 * BetterHud's compass and marker YAML files. correctPack raises the ascent of the built pack's
 * compass font entries by one boss bar line height per reserved line.
 */
package org.syvovel.theMob.hud.compass;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.syvovel.theMob.compat.Numbers;
import org.syvovel.theMob.core.AtomicYaml;

/** Keeps the compass at the top of the screen, above the boss bars BetterHud reserves. */
public final class CompassHeaderLayout {
    /** Pixel row of the compass and of its marker, counted from the top of the screen. */
    static final int COMPASS_Y = 2, MARKER_Y = 12;
    /** Height of one boss bar line in pixels. */
    static final int LINE_HEIGHT = 19;
    /**
     * Captures the integer value of every "ascent" field in JSON text, negative values included.
     */
    private static final Pattern ASCENT = Pattern.compile("\"ascent\"\\s*:\\s*(-?\\d+)");

    private CompassHeaderLayout() {}

    /** Sets the top position in the compass and marker files; missing files are left alone. */
    public static void position(Path folder) throws IOException {
        // Key paths use YAML dots, so "layouts.1.pixel.y" addresses the entry keyed 1 under
        // layouts.
        place(folder.resolve("compasses/themob_compass.yml"), "themob_compass.pixel.y", COMPASS_Y);
        place(folder.resolve("huds/themob_compass_marker.yml"), "themob_compass_marker.layouts.1.pixel.y", MARKER_Y);
    }

    private static void place(Path file, String key, int y) throws IOException {
        // Missing or non-regular files are skipped silently.
        if (!Files.isRegularFile(file)) return;
        YamlConfiguration yaml;
        try {
            yaml = AtomicYaml.read(file);
        } catch (InvalidConfigurationException broken) {
            // A file that does not parse is reported instead of being overwritten.
            throw new IOException("Ungueltige BetterHud-Datei: " + file.getFileName(), broken);
        }
        // A file already at the wanted row is not rewritten. A non-integer value there is
        // replaced.
        if (yaml.isInt(key) && yaml.getInt(key) == y) return;
        yaml.set(key, y);
        Files.writeString(file, yaml.saveToString(), StandardCharsets.UTF_8);
    }

    /**
     * BetterHud draws its HUD in boss bar lines, so the compass glyphs (font files of the built pack
     * whose path names themob_compass) are raised by one line height per reserved line.
     */
    public static void correctPack(Map<String, byte[]> pack, int bossbarLines) throws IOException {
        // Example: 2 reserved lines give 2 × 19 = 38, so an ascent of -8 becomes 30. Line counts
        // are clamped to 0..16, so negative counts shift nothing.
        int shift = Numbers.clamp(bossbarLines, 0, 16) * LINE_HEIGHT;
        if (shift == 0) return;
        for (Map.Entry<String, byte[]> entry : pack.entrySet()) {
            // Only JSON entries whose path contains themob_compass are changed.
            if (!entry.getKey().contains("themob_compass") || !entry.getKey().endsWith(".json")) continue;
            Matcher matcher = ASCENT.matcher(new String(entry.getValue(), StandardCharsets.UTF_8));
            StringBuilder text = new StringBuilder();
            while (matcher.find())
                matcher.appendReplacement(text, "\"ascent\": " + (Integer.parseInt(matcher.group(1)) + shift));
            matcher.appendTail(text);
            // The entry is rewritten through the map's entry view, so the caller's map ends up
            // holding the shifted bytes.
            entry.setValue(text.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
