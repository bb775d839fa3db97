/*
 * load parses the kill-groups section of battlepass.yml into immutable Group records and collects
 * a message for every entry it rejects. A rejected entry skips only that group. groups(mob) then
 * filters the loaded groups with Group.matches and returns their ids for BattlePassHook to use as
 * quest roots. An object is never changed after construction; a reload means building a new one
 * through load.
 */
package org.syvovel.theMob.integration;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.syvovel.theMob.api.MobSnapshot;
import org.syvovel.theMob.core.AtomicYaml;

/**
 * Kill groups of battlepass.yml: which TheMob ids (or only bosses) count for the BattlePass quest
 * type themob_kill_group with the group name as root. Invalid entries are left out and reported.
 */
public final class BattlePassObjectives {
    /** mobs holds lower-case ids; "*" matches every mob. */
    public record Group(String id, Set<String> mobs, boolean bossesOnly) {
        boolean matches(MobSnapshot mob) {
            // Ids are compared in lower case on both sides, so a definition id "Zombie_King"
            // matches the entry "zombie_king".
            return (!bossesOnly || mob.boss()) && (mobs.contains("*") || mobs.contains(mob.definitionId().toLowerCase(Locale.ROOT)));
        }
    }

    /**
     * Both group names and mob ids must match this pattern: lower case, digits, "_", "." and "-",
     * 1 to 64 characters.
     */
    private static final String NAME = "[a-z0-9_.-]{1,64}";
    private final List<Group> groups;
    private final List<String> problems;

    public BattlePassObjectives(List<Group> groups, List<String> problems) {
        this.groups = List.copyOf(groups);
        this.problems = List.copyOf(problems);
    }

    public List<String> problems() { return problems; }

    /** Names of the groups the mob counts for, in file order. */
    public List<String> groups(MobSnapshot mob) { return groups.stream().filter(g -> g.matches(mob)).map(Group::id).toList(); }

    /** Reads battlepass.yml from the data folder (else the bundled copy); never throws. */
    public static BattlePassObjectives load(Plugin plugin) {
        List<Group> groups = new ArrayList<>(); List<String> problems = new ArrayList<>();
        YamlConfiguration yaml = new YamlConfiguration();
        try {
            Path file = plugin.getDataFolder().toPath().resolve("battlepass.yml");
            if (Files.exists(file)) yaml = AtomicYaml.read(file);
            else try (InputStream bundled = plugin.getResource("battlepass.yml")) {
                // If neither the data file nor a bundled copy exists, the configuration stays
                // empty and no groups and no problems result.
                if (bundled != null) yaml.loadFromString(new String(bundled.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception failure) {
            problems.add("battlepass.yml nicht lesbar: " + failure.getMessage());
            // A read failure stops loading at once: the result has no groups and a single problem.
            return new BattlePassObjectives(groups, problems);
        }
        ConfigurationSection root = yaml.getConfigurationSection("kill-groups");
        if (root == null) {
            // A missing kill-groups key is not an error; a value that is present but not a
            // section, such as a list, is reported.
            if (yaml.contains("kill-groups")) problems.add("kill-groups muss eine Liste von Gruppen sein");
            return new BattlePassObjectives(groups, problems);
        }
        for (String id : root.getKeys(false)) {
            ConfigurationSection entry = root.getConfigurationSection(id);
            // The name is checked before the settings, so a group with an invalid name is reported
            // for its name even if its settings are fine.
            if (!id.matches(NAME)) { problems.add("Gruppe '" + id + "': Name nur aus a-z, 0-9, _ . -"); continue; }
            if (entry == null) { problems.add("Gruppe '" + id + "': keine Einstellungen (mobs, bosses-only)"); continue; }
            // bosses-only defaults to false when absent; a value such as "yes" is a String and
            // rejects the whole group.
            Object bosses = entry.get("bosses-only", false);
            if (!(bosses instanceof Boolean bossesOnly)) { problems.add("Gruppe '" + id + "': bosses-only muss true oder false sein"); continue; }
            Object raw = entry.get("mobs");
            // A single string counts as a one-element list, and a missing mobs key means no ids.
            // Any other type, such as a number or a map, is reported.
            List<?> list = raw instanceof List<?> l ? l : raw instanceof String s ? List.of(s) : null;
            if (list == null && raw != null) { problems.add("Gruppe '" + id + "': mobs muss eine Liste von Mob-IDs sein"); continue; }
            Set<String> mobs = new LinkedHashSet<>();
            String bad = null;
            for (Object value : list == null ? List.of() : list) {
                String mob = String.valueOf(value).trim().toLowerCase(Locale.ROOT);
                // Each id is trimmed and lower-cased before the check, so " Zombie " becomes
                // "zombie". The first invalid id rejects the whole group.
                if (mob.equals("*") || mob.matches(NAME)) mobs.add(mob); else { bad = String.valueOf(value); break; }
            }
            if (bad != null) { problems.add("Gruppe '" + id + "': ungueltige Mob-ID '" + bad + "'"); continue; }
            // A group without ids counts every boss when bosses-only is set; otherwise it is reported and left out.
            if (mobs.isEmpty()) {
                if (!bossesOnly) { problems.add("Gruppe '" + id + "': keine Mob-IDs und nicht bosses-only"); continue; }
                mobs.add("*");
            }
            // Set.copyOf drops the insertion order, which matches() does not rely on.
            groups.add(new Group(id, Set.copyOf(mobs), bossesOnly));
        }
        return new BattlePassObjectives(groups, problems);
    }
}
