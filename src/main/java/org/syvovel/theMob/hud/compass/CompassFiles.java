/*
 * Installs the bundled BetterHud config and image files into a BetterHud folder. Each file is read
 * from the plugin resources through the given lookup, and files already present are skipped.
 */
package org.syvovel.theMob.hud.compass;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;

/** Copies TheMob's bundled BetterHud files (compass, marker HUD, layout, images) into BetterHud's folder. */
public final class CompassFiles {
    /** Paths below BetterHud's folder; the jar holds each under "betterhud/". */
    static final List<String> FILES = List.of(
            "compasses/themob_compass.yml",
            "huds/themob_compass_marker.yml",
            "layouts/themob_compass_marker.yml",
            "images/themob_compass_marker.yml",
            "assets/themob_compass/n.png", "assets/themob_compass/e.png",
            "assets/themob_compass/s.png", "assets/themob_compass/w.png",
            "assets/themob_compass/chain.png", "assets/themob_compass/marker.png");

    private CompassFiles() {}

    /** Files that already exist are kept, so a server owner's edits survive. */
    public static void install(Path betterHudFolder, Function<String, InputStream> resources) throws IOException {
        // Files are handled in list order. A failure stops the loop, leaving earlier files
        // installed and later ones missing.
        for (String name : FILES) {
            Path target = betterHudFolder.resolve(name);
            if (Files.exists(target)) continue;
            try (InputStream in = resources.apply("betterhud/" + name)) {
                // A null stream means the resource is missing from the jar, which aborts the
                // install.
                if (in == null) throw new IOException("Kompassdatei fehlt im Plugin: betterhud/" + name);
                Files.createDirectories(target.getParent());
                // Files.copy without options fails if the target has appeared since the exists
                // check.
                Files.copy(in, target);
            }
        }
    }
}
