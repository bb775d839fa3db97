/*
 * Registers a custom kill objective with Quests entirely through reflection and advances it for
 * the killer's quests on each TheMob death. The objective is built once as a runtime subclass,
 * configured with two prompts, Mob ID and Boss only, and added to the custom objective collection
 * from Quests. kill adds one per current quest whose prompt values match the dead mob.
 */
package org.syvovel.theMob.integration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import org.bukkit.plugin.Plugin;
import org.syvovel.theMob.api.event.TheMobDeathEvent;

/** Isolierte Quests-Klasse: bindet TheMob-Kills an eine zur Laufzeit erzeugte Quest-API-Unterklasse. */
final class QuestsHook implements AutoCloseable {
    private final Plugin quests;
    private final Object objective;
    private Collection<Object> objectives;

    /**
     * Resolves the custom objective base class by name through the given plugin.
     */
    QuestsHook(Plugin quests) throws Exception { this(quests, Reflect.type(quests,"me.pikamug.quests.module.BukkitCustomObjective")); }
    QuestsHook(Plugin quests, Class<?> extensionType) throws Exception {
        this.quests = quests;
        this.objective = ApiSubclass.objective(extensionType);
        Reflect.call(objective, "setName", "TheMob Kill");
        Reflect.call(objective, "setAuthor", "TheMob");
        Reflect.call(objective, "setItem", "IRON_SWORD", (short) 0);
        Reflect.call(objective, "setShowCount", true);
        Reflect.call(objective, "setCountPrompt", "Anzahl TheMob-Kills");
        // Defaults of * and false make a newly added objective count every TheMob kill.
        Reflect.call(objective, "addStringPrompt", "Mob ID", "Mob-ID, mehrere IDs mit Komma, oder *", "*");
        Reflect.call(objective, "addStringPrompt", "Boss only", "Nur Bosse: true oder false", "false");
        Reflect.call(objective, "setDisplay", "TheMob %Mob ID%: %count%");
        ensureRegistered();
    }


    @SuppressWarnings("unchecked")
    void ensureRegistered() throws ReflectiveOperationException {
        // Fetches the collection again on each call and adds the objective only if it is absent,
        // so repeated calls never add it twice.
        objectives = (Collection<Object>) Reflect.call(quests, "getCustomObjectives");
        if (!objectives.contains(objective)) objectives.add(objective);
    }
    void kill(TheMobDeathEvent event) throws ReflectiveOperationException {
        // A death with no killing player, or a killer without a quester, counts nothing.
        if (event.getKiller() == null) return;
        ensureRegistered();
        UUID playerId = event.getKiller().getUniqueId();
        Object quester = Reflect.call(quests, "getQuester", playerId);
        if (quester == null) return;
        @SuppressWarnings("unchecked")
        Map<Object, Object> current = (Map<Object, Object>) Reflect.call(quester, "getCurrentQuests");
        // Iterates a copy of the keys so that incrementing objectives cannot disturb the live map
        // during the loop.
        for (Object quest : new ArrayList<>(current.keySet())) {
            Object data = Reflect.call(objective, "getDataForPlayer", playerId, objective, quest);
            if (!(data instanceof Map<?, ?> values)) continue;
            String filter = String.valueOf(values.get("Mob ID"));
            if (!matches(filter, event.getMob().definitionId())) continue;
            // Boss only applies just for the text true in any letter case; any other value counts
            // all mobs.
            if (Boolean.parseBoolean(String.valueOf(values.get("Boss only"))) && !event.getMob().boss()) continue;
            Reflect.call(objective, "incrementObjective", playerId, objective, quest, 1);
        }
    }
    /**
     * Null, the text null that String.valueOf gives for an absent prompt, blank and * match every
     * id; otherwise any comma-separated entry matches ignoring case and surrounding spaces, so
     * zombie, Boss_A matches boss_a.
     */
    static boolean matches(String filter, String id) {
        if (filter == null || filter.equals("null") || filter.isBlank() || filter.trim().equals("*")) return true;
        return Arrays.stream(filter.split(",")).anyMatch(value -> value.trim().equalsIgnoreCase(id));
    }
    /**
     * Removes the objective from the collection fetched by the last registration.
     */
    @Override public void close() { objectives.remove(objective); }
}
