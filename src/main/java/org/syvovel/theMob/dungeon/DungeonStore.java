/*
 * Keeps dungeon records in insertion order, keyed by each record's id, loads them once from a YAML
 * file in the constructor and writes the whole set back in save(). Loading rejects a format marker
 * other than 1, a next-slot outside 0 to 100000, a key that differs from the record's own id, or a
 * repeated slot, and any such case aborts construction with an IOException. reserve() takes the
 * next slot number and saves at once. save() writes a temp file, copies the current file to .bak,
 * then moves the temp file over the target.
 */
package org.syvovel.theMob.dungeon;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/** Atomische YAML-Persistenz mit Backup. */
final class DungeonStore {
    private final Path file;
    private final Map<String, DungeonRecord> records = new LinkedHashMap<>();
    /**
     * Slot that reserve() assigns next; after loading it is at least one above the highest stored
     * slot, e.g. a stored value of 3 with slots 0 and 7 ends as 8.
     */
    private int nextSlot;

    DungeonStore(Path file) throws Exception {
        this.file = file;
        // A missing file leaves the store empty with nextSlot 0, and no file exists until the
        // first save().
        if (!Files.exists(file)) return;
        YamlConfiguration y = new YamlConfiguration();
        y.load(file.toFile());
        if (y.getInt("format") != 1) throw new IOException("Unbekanntes Dungeon-Datenformat");
        nextSlot = y.getInt("next-slot");
        if (nextSlot < 0 || nextSlot > 100_000) throw new IOException("Ungueltige naechste Dungeon-ID");
        ConfigurationSection root = y.getConfigurationSection("dungeons");
        if (root == null) return;
        for (String storedId : root.getKeys(false)) {
            String path = "dungeons." + storedId + ".";
            DungeonRecord r = new DungeonRecord(y.getInt(path + "slot"),
                    DungeonStyle.valueOf(y.getString(path + "style", "")),
                    y.getLong(path + "seed"),
                    DungeonRecord.State.valueOf(y.getString(path + "state", "")));
            // Each slot is checked only against records loaded before it, so a second record with
            // an already used slot throws.
            if (!storedId.equals(r.id) || records.values().stream().anyMatch(old -> old.slot == r.slot))
                throw new IOException("Doppelte/ungueltige Dungeon-ID: " + storedId);
            // A record saved while PLANNING or BUILDING comes back as INTERRUPTED, never in its
            // in-progress state.
            if (r.state == DungeonRecord.State.PLANNING || r.state == DungeonRecord.State.BUILDING)
                r.state = DungeonRecord.State.INTERRUPTED;
            r.levels = y.getInt(path + "levels"); r.worldId = UUID.fromString(y.getString(path + "world-id", ""));
            r.worldName = y.getString(path + "world-name", ""); r.originX = y.getInt(path + "x");
            r.baseY = y.getInt(path + "base-y"); r.originZ = y.getInt(path + "z"); r.height = y.getInt(path + "height");
            r.blocks = y.getInt(path + "blocks"); r.pathLength = y.getInt(path + "path-length");
            r.completionBossId = y.getString(path + "completion-boss", "");
            // The altar is read only when all three coordinates are present; otherwise r.altar and
            // altarVersion keep their constructor values.
            if (y.contains(path + "exit-altar.x") && y.contains(path + "exit-altar.y") && y.contains(path + "exit-altar.z")) {
                r.altar = new AltarLayout.Pos(y.getInt(path + "exit-altar.x"), y.getInt(path + "exit-altar.y"), y.getInt(path + "exit-altar.z"));
                r.altarVersion = y.getInt(path + "exit-altar.version");
            }
            for (String runId : y.getStringList(path + "completed-runs")) r.completedRuns.add(UUID.fromString(runId));
            while (r.completedRuns.size() > 256) r.completedRuns.remove(r.completedRuns.iterator().next());
            List<DungeonPlan.Room> planned = new ArrayList<>();
            // Each room map must hold numeric level, x, y and z; a missing or non-numeric entry
            // throws from the cast or intValue().
            for (Map<?, ?> room : y.getMapList(path + "rooms")) planned.add(new DungeonPlan.Room(
                    ((Number) room.get("level")).intValue(), ((Number) room.get("x")).intValue(), ((Number) room.get("y")).intValue(),
                    ((Number) room.get("z")).intValue(), String.valueOf(room.get("name"))));
            r.rooms = List.copyOf(planned); records.put(r.id, r); nextSlot = Math.max(nextSlot, r.slot + 1);
        }
    }

    Collection<DungeonRecord> records() { return Collections.unmodifiableCollection(records.values()); }
    /**
     * The id is lowercased with Locale.ROOT, so only keys stored in lower case can match.
     */
    DungeonRecord get(String id) { return records.get(id.toLowerCase(Locale.ROOT)); }

    DungeonRecord reserve(DungeonStyle style, long seed, World world, int originX, int baseY, int originZ) throws IOException {
        // Post-increment: with nextSlot 5 the record gets slot 5 and the counter becomes 6, even
        // if the save below fails.
        DungeonRecord record = new DungeonRecord(nextSlot++, style, seed, DungeonRecord.State.PLANNING);
        // The record is already in the map when save() runs, so a failing save leaves it in memory
        // and the IOException reaches the caller.
        record.locate(world, originX, baseY, originZ); records.put(record.id, record); save(); return record;
    }

    void save() throws IOException {
        // The document is rebuilt from nothing on every call, so the file holds exactly the
        // records currently in the map.
        YamlConfiguration y = new YamlConfiguration(); y.set("format", 1); y.set("next-slot", nextSlot);
        for (DungeonRecord r : records.values()) {
            String p = "dungeons." + r.id + ".";
            y.set(p + "slot", r.slot); y.set(p + "style", r.style.name()); y.set(p + "seed", r.seed);
            y.set(p + "world-id", r.worldId.toString()); y.set(p + "world-name", r.worldName);
            y.set(p + "x", r.x()); y.set(p + "base-y", r.baseY); y.set(p + "z", r.z());
            y.set(p + "state", r.state.name()); y.set(p + "levels", r.levels); y.set(p + "height", r.height);
            y.set(p + "blocks", r.blocks); y.set(p + "path-length", r.pathLength); y.set(p + "completion-boss", r.completionBossId);
            if (r.altar != null) { y.set(p + "exit-altar.x", r.altar.x()); y.set(p + "exit-altar.y", r.altar.y()); y.set(p + "exit-altar.z", r.altar.z()); y.set(p + "exit-altar.version", r.altarVersion); }
            y.set(p + "completed-runs", r.completedRuns.stream().map(UUID::toString).toList());
            y.set(p + "rooms", r.rooms.stream().map(room -> Map.of("level", room.level(), "x", room.x(), "y", room.y(), "z", room.z(), "name", room.name())).toList());
        }
        Files.createDirectories(file.getParent());
        // The temp file sits in the same directory so the move below replaces the target within
        // one file system.
        Path temp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.writeString(temp, y.saveToString(), StandardCharsets.UTF_8);
        // The copy happens before the move, so .bak holds the previously saved file.
        if (Files.exists(file)) Files.copy(file, file.resolveSibling(file.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
        try {
            Files.move(temp, file, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (AtomicMoveNotSupportedException unsupported) {
            // Falls back to a plain replace when the file system cannot move atomically.
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
