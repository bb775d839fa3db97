/*
 * Holds on/off switches for skill groups and single boss skills. The constructor copies the
 * bundled skills.yml on first run and reads it once. enabled checks that snapshot, while command
 * edits a fresh read of the file on disk, so changes only take effect once a new instance is
 * built. path maps each command target to its YAML key.
 */
package org.syvovel.theMob.core;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.syvovel.theMob.TheMob;

/**
 * Skill switches from skills.yml, read once at construction; /mob skills writes the file for the
 * next restart. Paths: all = "enabled", bosses/items = "&lt;group&gt;.enabled", others their own name.
 */
public final class TheMobSkills {
    /**
     * These are the only targets the command accepts. Single skills carry their group before the
     * dot, which enabled uses to find the group switch.
     */
    private static final List<String> TARGETS = List.of("all", "bosses", "items",
            "bosses.zombie-cleave", "bosses.zombie-lunge", "bosses.zombie-stomp", "bosses.zombie-retreat");
    private final File file;
    private final YamlConfiguration loaded;

    public TheMobSkills(TheMob plugin) {
        file = new File(plugin.getDataFolder(), "skills.yml");
        if (!file.exists()) plugin.saveResource("skills.yml", false);
        loaded = YamlConfiguration.loadConfiguration(file);
    }

    public static List<String> targets() { return TARGETS; }

    static String path(String target) {
        // Example: "all" maps to "enabled", "bosses" to "bosses.enabled", and
        // "bosses.zombie-lunge" stays as it is.
        return target.equals("all") ? "enabled" : target.equals("bosses") || target.equals("items") ? target + ".enabled" : target;
    }

    /** As loaded at start; a missing key counts as on, and "all" or the target's group off turns it off. */
    public boolean enabled(String target) {
        if (!loaded.getBoolean("enabled", true)) return false;
        int dot = target.indexOf('.');
        // Example: for "bosses.zombie-stomp" the prefix "bosses" is checked at "bosses.enabled". A
        // target with no dot, or one starting with a dot, skips this check.
        if (dot > 0 && !loaded.getBoolean(path(target.substring(0, dot)), true)) return false;
        return loaded.getBoolean(path(target), true);
    }

    /** /mob skills &lt;target&gt; an|aus */
    public boolean command(CommandSender sender, String[] args) {
        if (!sender.hasPermission("themob.admin")) { sender.sendMessage("§cDazu fehlt dir die Berechtigung."); return true; }
        // A missing third argument yields an empty value, which fails the an/aus test and prints
        // the usage line.
        String value = args.length < 3 ? "" : args[2].toLowerCase(Locale.ROOT);
        if (!value.equals("an") && !value.equals("aus")) {
            sender.sendMessage("§cNutzung: /mob skills <ziel> an|aus §7(" + String.join(", ", TARGETS) + ")");
            return true;
        }
        // args[1] is read only after the value check, which already required at least three
        // arguments.
        String target = args[1].toLowerCase(Locale.ROOT);
        if (!TARGETS.contains(target)) { sender.sendMessage("§cUnbekannter Skill: " + args[1]); return true; }
        // The file is read again so that edits made since startup are kept, while the loaded
        // snapshot stays unchanged.
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(file);
        saved.set(path(target), value.equals("an"));
        try {
            saved.save(file);
        } catch (IOException e) {
            sender.sendMessage("§cskills.yml konnte nicht gespeichert werden: " + e.getMessage());
            return true;
        }
        sender.sendMessage("§aSkill " + target + " ist nach dem naechsten Neustart " + value + " §7(skills.yml gespeichert).");
        return true;
    }
}
