/*
 * Loads one YAML file under a data root into a detached tree of maps, lists and scalars, lets
 * callers read, replace, delete and add nodes by path, and writes the tree back. The constructor
 * keeps the path inside the real data root, refuses symbolic links and files over 2,000,000 bytes,
 * and stores a SHA-256 hash of the bytes it read. Edits only change the tree and set the dirty
 * flag. save repeats the path checks, refuses if the file no longer matches the stored hash,
 * merges the tree into a fresh read, re-parses and checks the result, then calls
 * AtomicYaml.replace and stores the new hash.
 */
package org.syvovel.theMob.admin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.syvovel.theMob.core.AtomicYaml;

/** Validates, edits and safely replaces one YAML document. */
public final class AdminDocument {
    private final Path file;
    /**
     * Real path of the data root; every containment check compares against it.
     */
    private final Path base;
    /**
     * Hash of the file as last read or written; save refuses to write once the disk content stops
     * matching it.
     */
    private byte[] expected;
    /**
     * Every edit goes into this copy; the file on disk changes only in save.
     */
    private final Map<String, Object> root;
    private boolean dirty;

    public AdminDocument(Path dataRoot, String relative) throws Exception {
        // toRealPath resolves links in the root itself, so later startsWith checks compare
        // resolved paths.
        base = dataRoot.toRealPath();
        // normalize folds away "..", so a relative path such as "../x.yml" ends outside base and
        // fails the next check.
        Path candidate = base.resolve(relative).normalize();
        if (!candidate.startsWith(base) || !relative.endsWith(".yml"))
            throw new IllegalArgumentException("Ungueltige Konfigurationsdatei");
        // Each ancestor from the file up to, but not including, base must not be a link; the loop
        // ends because the candidate starts with base.
        for (Path cursor = candidate; !cursor.equals(base); cursor = cursor.getParent())
            if (Files.isSymbolicLink(cursor))
                throw new IllegalArgumentException("Symbolische Links sind nicht editierbar");
        // Resolving again catches links the walk cannot see; toRealPath also throws if the file
        // does not exist.
        if (!candidate.toRealPath().startsWith(base) || Files.size(candidate) > 2_000_000L)
            throw new IllegalArgumentException("Datei zu gross oder ausserhalb TheMob");
        file = candidate;
        // The hash is taken from these bytes, the tree from the parse on the next line.
        byte[] bytes = Files.readAllBytes(file);
        YamlConfiguration yaml = AtomicYaml.read(file);
        root = castMap(copy(yaml));
        // The one-element array is a counter shared by the whole recursion.
        validate(root, 0, new int[]{0});
        expected = digest(bytes);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object value) {
        return (Map<String, Object>) value;
    }

    /**
     * Deep copy into plain LinkedHashMap, ArrayList and scalars: a section {a: {b: 1}} becomes
     * {a={b=1}} with no section objects left. Map keys become strings, a null key throws, and any
     * other value type is rejected.
     */
    private static Object copy(Object value) {
        if (value instanceof ConfigurationSection section)
            return copy(section.getValues(false));
        if (value instanceof Map<?, ?> map) {
            LinkedHashMap<String, Object> result = new LinkedHashMap<>();
            map.forEach((key, child) -> result.put(Objects.requireNonNull(key).toString(), copy(child)));
            return result;
        }
        if (value instanceof List<?> list)
            return new ArrayList<>(list.stream().map(AdminDocument::copy).toList());
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Number)
            return value;
        throw new IllegalArgumentException("Nicht unterstuetzter YAML-Typ: " + value.getClass().getSimpleName());
    }

    /**
     * Root is depth 0 and depth 33 fails; every node, maps and lists included, counts toward
     * 40,000, so a map with two scalars counts 3. Keys must be non-blank, at most 160 chars and
     * free of control characters, numbers finite, strings at most 32,768 chars.
     */
    private static void validate(Object value, int depth, int[] count) {
        if (depth > 32 || ++count[0] > 40_000)
            throw new IllegalArgumentException("Konfigurationsbaum zu gross/tief");
        if (value instanceof Map<?, ?> map) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                String key = entry.getKey().toString();
                if (key.isBlank() || key.length() > 160 || key.chars().anyMatch(Character::isISOControl))
                    throw new IllegalArgumentException("Ungueltiger Schluessel");
                validate(entry.getValue(), depth + 1, count);
            }
        } else if (value instanceof List<?> list) {
            for (Object child : list) validate(child, depth + 1, count);
        } else if (value instanceof Number n && !Double.isFinite(n.doubleValue())) {
            throw new IllegalArgumentException("Zahl muss endlich sein");
        } else if (value instanceof String s && s.length() > 32_768) {
            throw new IllegalArgumentException("Text zu lang");
        }
    }

    private static byte[] digest(byte[] bytes) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(bytes);
    }

    public String name() { return file.getFileName().toString(); }
    public boolean dirty() { return dirty; }

    /** Adds only missing keys. Existing values are never overwritten. */
    public void defaults(ConfigurationSection defaults) {
        // Defaults are copied first; dirty is set only when merge actually added a key.
        if (defaults != null && merge(root, castMap(copy(defaults)))) dirty = true;
    }

    /**
     * Adds missing keys and descends only where both sides hold maps; a differing type keeps the
     * existing value. Example: target {a:{x:1}} and defaults {a:{x:2,y:3}, b:4} gain a.y=3 and
     * b=4, x stays 1, result true.
     */
    private static boolean merge(Map<String, Object> target, Map<String, Object> defaults) {
        boolean changed = false;
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            if (!target.containsKey(entry.getKey())) {
                target.put(entry.getKey(), copy(entry.getValue()));
                changed = true;
            } else if (target.get(entry.getKey()) instanceof Map<?, ?> existing
                    && entry.getValue() instanceof Map<?, ?> template) {
                changed |= merge(castMap(existing), castMap(template));
            }
        }
        return changed;
    }

    /**
     * Integer parts index lists, anything else is a map key matched by equals against String keys.
     * An empty path returns the root; the node returned is the live one, not a copy. A missing key
     * gives null, which the next step cannot descend into.
     */
    public Object get(List<Object> path) {
        Object node = root;
        for (Object part : path)
            node = part instanceof Integer index ? ((List<?>) node).get(index) : ((Map<?, ?>) node).get(part);
        return node;
    }

    /**
     * Only the new value is validated here; the whole tree is checked again in save. The parent
     * must already exist, and a list index must be inside the current size.
     */
    public void set(List<Object> path, Object value) {
        if (path.isEmpty()) throw new IllegalArgumentException("Wurzel kann nicht ersetzt werden");
        Object parent = get(path.subList(0, path.size() - 1));
        Object key = path.get(path.size() - 1);
        Object copied = copy(value);
        validate(copied, 0, new int[]{0});
        if (key instanceof Integer index) ((List) parent).set(index, copied);
        else ((Map) parent).put(key.toString(), copied);
        dirty = true;
    }

    /**
     * Removing from a list shifts later indexes down by one; removing an absent map key changes
     * nothing but still marks dirty.
     */
    public void delete(List<Object> path) {
        if (path.isEmpty()) throw new IllegalArgumentException("Wurzel kann nicht geloescht werden");
        Object parent = get(path.subList(0, path.size() - 1));
        Object key = path.get(path.size() - 1);
        // The int cast selects remove(int index) rather than remove(Object).
        if (key instanceof Integer index) ((List<?>) parent).remove((int) index);
        else ((Map<?, ?>) parent).remove(key.toString());
        dirty = true;
    }

    /**
     * Lists get the value appended and ignore key; maps need a new, non-blank key of at most 160
     * chars. The value is not validated here.
     */
    public void add(List<Object> path, String key, Object value) {
        Object node = get(path);
        if (node instanceof List<?> list) {
            ((List) list).add(copy(value));
        } else if (node instanceof Map<?, ?> map) {
            // A dot is refused because Bukkit configuration paths use it as a separator.
            if (key == null || key.isBlank() || key.contains(".") || key.length() > 160 || key.chars().anyMatch(Character::isISOControl) || map.containsKey(key))
                throw new IllegalArgumentException("Schluessel ungueltig oder bereits vorhanden");
            ((Map) map).put(key, copy(value));
        } else {
            throw new IllegalArgumentException("Kein Abschnitt/keine Liste");
        }
        dirty = true;
    }

    /** Preserves the YAML scalar type of the value it replaces. */
    public static Object scalar(Object before, String input) {
        if (input.length() > 32_768 || input.chars().anyMatch(c -> c == '\n' || c == '\r' || c == 0))
            throw new IllegalArgumentException("Ungueltiger Text");
        if (before instanceof Boolean) return switch (input.toLowerCase(Locale.ROOT)) {
            case "true", "an", "ja" -> true;
            case "false", "aus", "nein" -> false;
            default -> throw new IllegalArgumentException("true/false erwartet");
        };
        if (before instanceof Integer || before instanceof Short || before instanceof Byte) return Integer.parseInt(input.strip());
        if (before instanceof Long) return Long.parseLong(input.strip());
        if (before instanceof Number) {
            // A comma counts as decimal point: "2,75" gives 2.75, while "1,000.5" becomes
            // "1.000.5" and fails.
            double value = Double.parseDouble(input.strip().replace(',', '.'));
            if (!Double.isFinite(value)) throw new IllegalArgumentException("Zahl muss endlich sein");
            return value;
        }
        return input;
    }

    /** Reloads immediately before writing to avoid clobbering external edits. */
    public void save() throws Exception {
        // The link and containment checks run again because the filesystem can change between
        // opening and saving.
        for (Path cursor = file; !cursor.equals(base); cursor = cursor.getParent())
            if (Files.isSymbolicLink(cursor)) throw new IllegalStateException("Symbolischer Link wurde nachtraeglich angelegt");
        if (!file.toRealPath().startsWith(base)) throw new IllegalStateException("Datei ausserhalb TheMob");
        // A hash mismatch means someone changed the file since it was read or last saved; writing
        // would drop those changes.
        if (Files.isSymbolicLink(file) || !Arrays.equals(expected, digest(Files.readAllBytes(file))))
            throw new IllegalStateException("Datei wurde inzwischen geaendert. Neu oeffnen, damit fremde Aenderungen erhalten bleiben.");
        // Needed because add never validates, and set validates only the new value.
        validate(root, 0, new int[]{0});
        YamlConfiguration yaml = AtomicYaml.read(file);
        // The key set is copied so keys can be removed while looping; setting null removes a key.
        for (String key : new ArrayList<>(yaml.getKeys(false)))
            if (!root.containsKey(key)) yaml.set(key, null);
        // Each top-level key replaces its whole subtree with the tree's value.
        root.forEach(yaml::set);
        // Round trip through text so the checks see exactly what a later load would read.
        YamlConfiguration check = new YamlConfiguration();
        check.loadFromString(yaml.saveToString());
        validateSemantics(check);
        AtomicYaml.replace(file, yaml, file.getFileName() + ".admin.bak");
        // The hash of the written bytes lets the next save go through.
        expected = digest(Files.readAllBytes(file));
        dirty = false;
    }

    /**
     * Mob rules apply to files in a folder named mobs or with a mob-id; skills.yml must hold only
     * booleans.
     */
    private void validateSemantics(YamlConfiguration config) {
        if (file.getParent().getFileName().toString().equals("mobs") || config.contains("mob-id")) {
            // base-type wins over type; an empty or unknown name makes valueOf throw
            // IllegalArgumentException.
            String type = config.getString("base-type", config.getString("type", ""));
            EntityType entity = EntityType.valueOf(type.toUpperCase(Locale.ROOT));
            if (!entity.isAlive() || !entity.isSpawnable()) throw new IllegalArgumentException("Kein lebender Mobtyp");
            // A missing value reads as 0 and fails; allowed values lie in (0, 1,000,000].
            double hp = config.getDouble("stats.health.max", 0.0);
            if (!Double.isFinite(hp) || hp <= 0.0 || hp > 1_000_000.0)
                throw new IllegalArgumentException("Maximales Leben muss 1..1.000.000 sein");
            String id = config.getString("mob-id", "");
            // An empty id is allowed.
            if (!id.isEmpty() && !id.matches("[a-z0-9_:-]{1,80}"))
                throw new IllegalArgumentException("Ungueltige Mob-ID");
            ConfigurationSection phases = config.getConfigurationSection("phases");
            if (phases != null) for (String phase : phases.getKeys(false)) {
                String range = phases.getString(phase + ".hp-range", "");
                // Two unsigned numbers around a dash, decimals allowed, such as "100 - 50.5".
                if (!range.matches("[0-9]+(?:\\.[0-9]+)?\\s*-\\s*[0-9]+(?:\\.[0-9]+)?"))
                    throw new IllegalArgumentException("Phase " + phase + ": hp-range muss min-max sein");
                // The pattern allows no sign, so the single dash always splits into two parts.
                String[] bounds = range.split("-");
                double from = Double.parseDouble(bounds[0].strip()), to = Double.parseDouble(bounds[1].strip());
                // Either order is fine: "100-50" passes, "20-120" fails above 100 and "50-50"
                // fails as equal bounds.
                if (Math.min(from, to) < 0.0 || Math.max(from, to) > 100.0 || from == to)
                    throw new IllegalArgumentException("Phase " + phase + ": HP-Bereich ausserhalb 0..100");
            }
        }
        if (file.getFileName().toString().equals("skills.yml")) {
            // Deep walk: sections are skipped, any other leaf such as 1 or "on" as text fails.
            for (Map.Entry<String, Object> entry : config.getValues(true).entrySet())
                if (!(entry.getValue() instanceof ConfigurationSection) && !(entry.getValue() instanceof Boolean))
                    throw new IllegalArgumentException("Skillschalter muessen true/false sein");
        }
    }
}
