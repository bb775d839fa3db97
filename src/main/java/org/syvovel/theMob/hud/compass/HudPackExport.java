/*
 * Packs a map of entry names to bytes into one zip inside the given folder and stores the zip's
 * SHA-1 in a text file next to it. write copies the map into a TreeMap, so entries are written in
 * name order. It rejects absolute names and names that climb to a parent folder. It streams the
 * zip through a DigestOutputStream, so the hash covers exactly the bytes that reach the disk. The
 * zip is built in a temp file and replaces the final name only once it is complete.
 */
package org.syvovel.theMob.hud.compass;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Writes the built BetterHud pack as TheMob-Compass-26.3.zip plus its .sha1 beside it. */
public final class HudPackExport {
    public static final String NAME = "TheMob-Compass-26.3.zip";

    public record Result(Path zip, String sha1) {}

    private HudPackExport() {}

    /** Entries are sorted and carry a fixed time, so the same pack always gives the same hash. */
    public static Result write(Map<String, byte[]> pack, Path folder) throws IOException {
        Files.createDirectories(folder);
        // The temp file is created in the target folder itself, so the later move stays within one
        // directory.
        Path zip = folder.resolve(NAME), temp = Files.createTempFile(folder, "compass", ".zip.tmp");
        MessageDigest sha1;
        try { sha1 = MessageDigest.getInstance("SHA-1"); }
        catch (NoSuchAlgorithmException missing) { throw new IOException(missing); }
        try {
            try (OutputStream file = Files.newOutputStream(temp);
                 ZipOutputStream out = new ZipOutputStream(new DigestOutputStream(file, sha1))) {
                for (Map.Entry<String, byte[]> entry : new TreeMap<>(pack).entrySet()) {
                    // Backslashes become forward slashes before the check, so a name such as
                    // "..\\x" is caught as "../x".
                    String name = entry.getKey().replace('\\', '/');
                    if (name.startsWith("/") || name.contains("../") || name.equals(".."))
                        throw new IOException("Unzulaessiger Pfad im Paket: " + name);
                    ZipEntry zipEntry = new ZipEntry(name);
                    // A fixed time of 0 removes the build clock from the bytes, which keeps the
                    // hash stable from one run to the next.
                    zipEntry.setTime(0L);
                    out.putNextEntry(zipEntry);
                    out.write(entry.getValue());
                    out.closeEntry();
                }
            }
            // The move happens only after both streams are closed, so the zip's central directory,
            // written on close, is already in the file.
            Files.move(temp, zip, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            // On any failure this removes the partial temp file; after a successful move the temp
            // no longer exists and nothing is deleted.
            Files.deleteIfExists(temp);
        }
        // The digest is read only after the streams are closed, so it covers every byte of the
        // finished zip.
        String hash = HexFormat.of().formatHex(sha1.digest());
        Files.writeString(folder.resolve(NAME + ".sha1"), hash, StandardCharsets.UTF_8);
        return new Result(zip, hash);
    }
}
