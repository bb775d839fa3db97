/*
 * Creates one plugin-namespaced persistent-data key per purpose at construction. Other code reads
 * and writes entity data through these shared instances.
 */
package org.syvovel.theMob.core;

import org.bukkit.NamespacedKey;
import org.bukkit.plugin.Plugin;

/** The persistent-data keys shared by mobs, visuals and the death handling. */
public final class KeyRegistry {
    /** The definition id of a spawned custom mob (STRING). */
    public final NamespacedKey MOB_ID;
    /** The coloured display name of the definition (STRING). */
    public final NamespacedKey BASE_NAME;
    /** Marks a helmet item display (INTEGER 1); discarded on load. */
    public final NamespacedKey VISUAL_HEAD;
    /** Set (INTEGER 1) once a mob's death was handled, so it is handled only once. */
    public final NamespacedKey BOSS_DEATH_HANDLED;
    /** INTEGER 1: the entity drops nothing (no items, no XP, no loot events). */
    public final NamespacedKey NO_DROPS;

    /**
     * The keys are namespaced by the plugin, so each full key is the plugin's namespace plus the
     * string given here. Changing one of these strings loses access to data already stored under
     * the old name.
     */
    public KeyRegistry(Plugin plugin) {
        MOB_ID = new NamespacedKey(plugin, "mob_id");
        BASE_NAME = new NamespacedKey(plugin, "base_name");
        VISUAL_HEAD = new NamespacedKey(plugin, "visual_head");
        BOSS_DEATH_HANDLED = new NamespacedKey(plugin, "boss_death_handled");
        NO_DROPS = new NamespacedKey(plugin, "no_drops");
    }
}
