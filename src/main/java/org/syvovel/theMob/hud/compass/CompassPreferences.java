/*
 * Stores the server-wide switch under "server" and each player's switch under the player's UUID,
 * as "true"/"false" properties. Every change goes through change, which updates memory, saves the
 * whole file through AtomicYaml.write and rolls back if that fails. Reads treat any value but
 * "false" as on.
 */
package org.syvovel.theMob.hud.compass;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.UUID;

import org.syvovel.theMob.core.AtomicYaml;

/**
 * Server switch and per-player switches of the compass, kept in a properties file. Every method is
 * synchronized, so the storage thread and the main thread see one consistent state. A change is
 * written before it counts: when writing fails the old value stays and IOException is thrown.
 */
public final class CompassPreferences {
    public enum Action { ON, OFF, TOGGLE }

    private static final String SERVER = "server";
    private final Path file;
    private final Properties values = new Properties();

    /**
     * A missing file starts with every switch on. A file that cannot be read makes construction
     * fail.
     */
    public CompassPreferences(Path file) throws IOException {
        this.file = file;
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) { values.load(reader); }
        }
    }

    /**
     * A missing key, or any value other than false in any letter case, counts as true.
     */
    private boolean read(String key) { return !"false".equalsIgnoreCase(values.getProperty(key, "true")); }

    public synchronized boolean serverEnabled() { return read(SERVER); }

    public synchronized boolean personalEnabled(UUID player) { return read(player.toString()); }

    /**
     * The compass shows only when both the server switch and the player's own switch are on.
     */
    public synchronized boolean visible(UUID player) { return serverEnabled() && personalEnabled(player); }

    public synchronized boolean changeServer(Action action) throws IOException { return change(SERVER, action); }

    public synchronized boolean changePlayer(UUID player, Action action) throws IOException {
        return change(player.toString(), action);
    }

    private boolean change(String key, Action action) throws IOException {
        boolean before = read(key);
        // Example: TOGGLE on a missing key reads true and stores false. ON and OFF ignore the old
        // value.
        boolean after = action == Action.TOGGLE ? !before : action == Action.ON;
        String old = values.getProperty(key);
        values.setProperty(key, Boolean.toString(after));
        try {
            save();
        } catch (IOException | RuntimeException failure) {
            // Restores the exact old state, removing the key if it was absent before so that it
            // defaults to on again.
            if (old == null) values.remove(key); else values.setProperty(key, old);
            throw failure;
        }
        return after;
    }

    private void save() throws IOException {
        // The parent folder is created on the first save.
        Files.createDirectories(file.toAbsolutePath().getParent());
        StringWriter text = new StringWriter();
        // Properties.store writes the comment and a timestamp line before the entries.
        values.store(text, "TheMob compass");
        AtomicYaml.write(file, text.toString());
    }
}
