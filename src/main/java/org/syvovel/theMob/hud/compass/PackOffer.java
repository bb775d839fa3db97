/*
 * Describes a resource pack to offer to players and checks it when built. The compact constructor
 * accepts only plain absolute http or https URLs with a host, no user info, no fragment and
 * already in ASCII form. It lowercases the SHA-1 and requires it unless nativeOffer is set.
 * Without a given id it derives a stable name-based UUID from the URL and hash, so a changed file
 * gets a new id.
 */
package org.syvovel.theMob.hud.compass;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.Locale;
import java.util.UUID;

/** Ziel und Integritätsprüfung des eigenen Kompasspakets. */
record PackOffer(UUID id, String url, String sha1, String prompt,
                 boolean required, boolean nativeOffer) {
    PackOffer {
        URI address;
        // URI.create reports bad syntax as IllegalArgumentException, which is rethrown here with a
        // configuration-oriented message.
        try { address = URI.create(url); }
        catch (IllegalArgumentException exception) { throw new IllegalArgumentException(
                "resource-pack.url muss ein direkter HTTP(S)-Download-Link sein."); }
        // Comparing url with toASCIIString rejects links that would need escaping or contain
        // non-ASCII characters.
        if ((!"https".equalsIgnoreCase(address.getScheme()) && !"http".equalsIgnoreCase(address.getScheme()))
                || address.getHost() == null || address.getUserInfo() != null
                || address.getFragment() != null || !url.equals(address.toASCIIString()))
            throw new IllegalArgumentException(
                    "resource-pack.url muss ein direkter HTTP(S)-Download-Link ohne Login sein.");
        sha1 = sha1.strip().toLowerCase(Locale.ROOT);
        // An empty hash passes here; anything else must be exactly 40 hex digits after stripping
        // and lowercasing.
        if (!sha1.isEmpty() && !sha1.matches("[0-9a-f]{40}"))
            throw new IllegalArgumentException(
                    "resource-pack.sha1 muss genau 40 hexadezimale Zeichen enthalten.");
        if (!nativeOffer && sha1.isEmpty()) throw new IllegalArgumentException(
                "resource-pack.sha1 fehlt. Den Wert aus TheMob-Compass-26.3.zip.sha1 eintragen.");
        // The same url and sha1 always yield the same version-3 UUID, so readiness reports still
        // match across resends.
        if (id == null) id = UUID.nameUUIDFromBytes(("TheMob:HUD:" + url + ":" + sha1)
                .getBytes(StandardCharsets.UTF_8));
    }
    /**
     * Null when no hash was given; otherwise the 20 raw bytes of the 40-digit hex string.
     */
    byte[] hashBytes() { return sha1.isEmpty() ? null : HexFormat.of().parseHex(sha1); }
}
