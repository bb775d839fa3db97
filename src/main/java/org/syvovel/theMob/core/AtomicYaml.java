/*
 * File helpers for YAML. read parses strictly and reports broken files, replace keeps a backup
 * copy before rewriting, and write swaps new content in through a temporary file so that the
 * target holds either the old or the new text.
 */
package org.syvovel.theMob.core;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/** Strict YAML reading and backup-then-atomic replacement of YAML files. */
public final class AtomicYaml {
    private AtomicYaml() {}

    /** Unlike YamlConfiguration.loadConfiguration, a broken file throws instead of reading as empty. */
    public static YamlConfiguration read(Path file) throws IOException, InvalidConfigurationException {
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.loadFromString(Files.readString(file, StandardCharsets.UTF_8));
        return yaml;
    }

    /**
     * Copies the current file to backupName beside it, writes the new text to a temporary file in
     * the same folder and moves that over the original.
     */
    public static void replace(Path file, YamlConfiguration yaml, String backupName) throws IOException {
        // The text is rendered before the backup is taken, so a serialisation failure leaves both
        // files untouched.
        String text = yaml.saveToString();
        // On a first save there is no file to back up. An older backup with the same name is
        // overwritten.
        if (Files.exists(file)) Files.copy(file, file.resolveSibling(backupName), StandardCopyOption.REPLACE_EXISTING);
        write(file, text);
    }

    /** Writes the text to a temporary file in the same folder and moves that over the file. */
    public static void write(Path file, String text) throws IOException {
        // The temporary file sits in the target's own folder so the move stays on one file system,
        // where an atomic rename is possible. Its name starts with the target name and a dot and
        // ends in ".tmp".
        Path temp = Files.createTempFile(file.toAbsolutePath().getParent(), file.getFileName() + ".", ".tmp");
        try {
            Files.writeString(temp, text, StandardCharsets.UTF_8);
            try {
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException unsupported) {
                // Falls back to a plain replacing move where the file system cannot rename
                // atomically.
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            // After a successful move the temporary path no longer exists, so this only removes
            // what a failed write or move left behind.
            Files.deleteIfExists(temp);
        }
    }
}
