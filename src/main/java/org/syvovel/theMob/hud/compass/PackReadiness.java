/*
 * Tracks, per player in a concurrent map, which pack id was last offered and how far its status
 * has got. expect() starts or restarts tracking, and update() records a phase only for the
 * matching id. loaded() is true only in the LOADED phase, and forget() drops the player.
 */
package org.syvovel.theMob.hud.compass;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Laufender Packstatus je Spieler; jedes Statuspaket ist an exakt eine ID gebunden. */
final class PackReadiness {
    enum Phase { REQUESTED, ACCEPTED, DOWNLOADED, LOADED, DECLINED, FAILED }
    private record Entry(UUID pack, Phase phase) { }
    private final Map<UUID, Entry> players = new ConcurrentHashMap<>();

    /**
     * With preserveMatching, expecting the same pack again keeps its phase, so a resend to a
     * player who already loaded it stays loaded. A different pack or a missing entry resets to
     * REQUESTED.
     */
    void expect(UUID player, UUID pack, boolean preserveMatching) {
        Entry current = players.get(player);
        if (!preserveMatching || current == null || !current.pack().equals(pack))
            players.put(player, new Entry(pack, Phase.REQUESTED));
    }

    /** Statusmeldungen zu einem anderen als dem erwarteten Paket werden ignoriert. */
    boolean update(UUID player, UUID pack, Phase phase) {
        Entry current = players.get(player);
        // Reports for an unknown player or a stale pack id return false and change nothing.
        if (current == null || !current.pack().equals(pack)) return false;
        players.put(player, new Entry(pack, phase));
        return true;
    }

    boolean loaded(UUID player) {
        Entry entry = players.get(player);
        // Every other phase, including ACCEPTED and DOWNLOADED, counts as not loaded.
        return entry != null && entry.phase() == Phase.LOADED;
    }

    void forget(UUID player) { players.remove(player); }
}
