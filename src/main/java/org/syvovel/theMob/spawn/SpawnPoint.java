/*
 * Holds one spawn point's settings as an immutable record and converts it to and from the
 * key/value map kept in YAML. toMap writes every field except mode under hyphenated keys and
 * leaves out world and player when they are null. fromMap reads those keys back and always sets
 * Mode.ENDLESS, so a round trip keeps every field except the mode.
 */
package org.syvovel.theMob.spawn;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * One spawn point. worldName is null for FOLLOWPLAYER; RANDOMWORLD keeps its block range in
 * maxRadius (minRadius 0). message may be empty.
 */
public record SpawnPoint(String spawnId, String mobId, Type type, int intervalSeconds, int maxSpawns, Mode mode,
                         boolean enabled, String worldName, double x, double y, double z, String playerName,
                         int minRadius, int maxRadius, int minDistance, int maxDistance, String message) {

    /**
     * Types are written with name() and parsed after upper-casing, so the YAML may spell them in
     * any case.
     */
    public enum Type { AUTOSPAWN, RANDOMRADIUS, FOLLOWPLAYER, RANDOMWORLD }

    public enum Mode { ENDLESS, ONETIME }

    /**
     * The form kept in auto_spawn.yml; only ENDLESS points are stored.
     */
    public Map<String, Object> toMap() {
        // LinkedHashMap keeps insertion order, so iterating the map yields the keys in the order
        // they are put here.
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("spawn-id", spawnId);
        map.put("mob", mobId);
        map.put("type", type.name());
        map.put("interval", intervalSeconds);
        map.put("max", maxSpawns);
        map.put("enabled", enabled);
        // Optional keys are omitted rather than written as null, and fromMap turns an absent world
        // or player back into null.
        if (worldName != null) map.put("world", worldName);
        map.put("x", x);
        map.put("y", y);
        map.put("z", z);
        if (playerName != null) map.put("player", playerName);
        map.put("min-radius", minRadius);
        map.put("max-radius", maxRadius);
        map.put("min-distance", minDistance);
        map.put("max-distance", maxDistance);
        // message is written even when it is empty. A null message would be read back as an empty
        // string.
        map.put("message", message);
        return map;
    }

    /**
     * Missing numbers count as 0 (interval and max as 1); an unknown type or missing id/mob throws.
     */
    public static SpawnPoint fromMap(Map<?, ?> map) {
        // requireNonNull throws a NullPointerException carrying the given message when the key is
        // absent.
        String id = Objects.requireNonNull(map.get("spawn-id"), "spawn-id fehlt").toString();
        String mob = Objects.requireNonNull(map.get("mob"), "mob fehlt").toString();
        // A missing type becomes the text "null", which valueOf rejects with
        // IllegalArgumentException, just as it rejects any unknown name. For example,
        // "randomradius" becomes RANDOMRADIUS.
        Type type = Type.valueOf(String.valueOf(map.get("type")).toUpperCase(Locale.ROOT));
        // enabled is false only when the map holds Boolean.FALSE itself, so a missing key or the
        // string "false" both give true.
        return new SpawnPoint(id, mob, type, number(map, "interval", 1), number(map, "max", 1), Mode.ENDLESS,
                !Boolean.FALSE.equals(map.get("enabled")),
                map.get("world") == null ? null : map.get("world").toString(),
                decimal(map, "x"), decimal(map, "y"), decimal(map, "z"),
                map.get("player") == null ? null : map.get("player").toString(),
                number(map, "min-radius", 0), number(map, "max-radius", 0),
                number(map, "min-distance", 0), number(map, "max-distance", 0),
                map.get("message") == null ? "" : map.get("message").toString());
    }

    /**
     * Only Number values count, so a string like "5" or a missing key gives the fallback. intValue
     * truncates a double such as 2.7 to 2.
     */
    private static int number(Map<?, ?> map, String key, int fallback) {
        return map.get(key) instanceof Number n ? n.intValue() : fallback;
    }

    /**
     * The same rule applies to coordinates, with 0.0 as the fallback; an Integer 4 becomes 4.0.
     */
    private static double decimal(Map<?, ?> map, String key) {
        return map.get(key) instanceof Number n ? n.doubleValue() : 0.0;
    }
}
