/*
 * Turns TheMob events into BattlePass quest progress. The constructor builds one
 * ActionQuestExecutor through BattlePass's class loader and keeps it for the hook's lifetime. Each
 * event method maps the event to a quest name, a player, a root and an amount, then calls
 * progress. progress drives the builder chain by reflection, and the call order that chain needs
 * is fixed there. Kill groups come from the shared BattlePassObjectives held by the integration
 * manager, and dungeon amounts come from battlepass-dungeons.yml, read once at construction.
 */
package org.syvovel.theMob.integration;

import java.io.File;
import java.util.Locale;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.syvovel.theMob.TheMob;
import org.syvovel.theMob.api.dungeon.DungeonCompletedEvent;
import org.syvovel.theMob.api.event.TheMobDamageEvent;
import org.syvovel.theMob.api.event.TheMobDeathEvent;
import org.syvovel.theMob.api.event.TheMobDropEvent;
import org.syvovel.theMob.api.event.TheMobLootEvent;
import org.syvovel.theMob.api.event.TheMobPhaseChangeEvent;

/**
 * Progresses BattlePass quests through its public external-quest API, reached by reflection: an
 * ActionQuestExecutor with the prefix "themob" gives the quest types themob_kill, themob_boss_kill,
 * themob_kill_group (root: group of battlepass.yml), themob_boss_phase (root: mob:phase),
 * themob_damage, themob_boss_damage, themob_drop, themob_loot (root: item id) and themob_dungeon
 * (root: dungeon style, progress from battlepass-dungeons.yml). Every method may throw; the manager
 * then marks BattlePass INCOMPATIBLE.
 */
final class BattlePassHook {
    private final TheMob plugin;
    private final Object executor;
    private final YamlConfiguration dungeons;

    BattlePassHook(TheMob plugin, Plugin battlePass) throws Exception {
        this.plugin = plugin;
        // The class is loaded through BattlePass's own loader, because TheMob's loader cannot see
        // that plug-in's classes.
        Class<?> type = Reflect.type(battlePass, "net.advancedplugins.bp.impl.actions.external.executor.ActionQuestExecutor");
        // The executor is given TheMob itself and the prefix "themob"; the quest names passed to
        // progress carry no prefix.
        executor = type.getConstructor(JavaPlugin.class, String.class).newInstance(plugin, "themob");
        // Fails at start-up rather than at the first kill when the builder API is missing.
        executor.getClass().getMethod("executionBuilder", String.class);
        // The file is read once here, so edits take effect only when a new hook is built. A
        // missing file gives an empty configuration, and every style then falls back to 1.
        dungeons = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "battlepass-dungeons.yml"));
    }

    /**
     * The steps run in a fixed order: create the builder for the quest, set the player, root and
     * progress, then buildAndExecute.
     */
    private void progress(String quest, Player player, String root, Object amount) throws ReflectiveOperationException {
        Object builder = Reflect.call(executor, "executionBuilder", quest);
        Reflect.call(builder, "player", player);
        // Roots are lower-cased with Locale.ROOT, so a mob id "Zombie_King" is reported as
        // "zombie_king".
        Reflect.call(builder, "root", root.toLowerCase(Locale.ROOT));
        // amount is passed boxed, and Reflect.call chooses the progress overload from its runtime
        // type: an Integer 1 matches an int parameter exactly, and a Double matches a double
        // parameter.
        Reflect.call(builder, "progress", amount);
        Reflect.call(builder, "buildAndExecute");
    }

    void kill(TheMobDeathEvent event) throws ReflectiveOperationException {
        Player player = event.getKiller(); String mob = event.getMob().definitionId();
        progress("kill", player, mob, 1);
        // A boss kill counts twice, once for kill and once for boss_kill, with the same mob id as
        // root.
        if (event.getMob().boss()) progress("boss_kill", player, mob, 1);
        // One progress call is made per matching group, so a mob in two groups advances both
        // quests.
        for (String group : plugin.integrations().battlePassObjectives().groups(event.getMob())) progress("kill_group", player, group, 1);
    }

    /** Every participant of the fight gets the phase, the root is "mob:phase". */
    void phase(TheMobPhaseChangeEvent event) throws ReflectiveOperationException {
        for (Player player : event.getParticipants())
            progress("boss_phase", player, event.getMob().definitionId() + ":" + event.getNextPhase(), 1);
    }

    void damage(TheMobDamageEvent event) throws ReflectiveOperationException {
        progress("damage", event.getPlayer(), event.getMob().definitionId(), event.getDamage());
        if (event.getMob().boss()) progress("boss_damage", event.getPlayer(), event.getMob().definitionId(), event.getDamage());
    }

    void drop(TheMobDropEvent event, Player player) throws ReflectiveOperationException {
        progress("drop", player, event.getItemSnapshot().id(), event.getItemSnapshot().amount());
    }

    void loot(TheMobLootEvent event) throws ReflectiveOperationException {
        progress("loot", event.getPlayer(), event.getItemSnapshot().id(), event.getItemSnapshot().amount());
    }

    /** battlepass-dungeons.yml: progress.<style> (else progress.default, else 1); 0 or less gives nothing. */
    void dungeon(DungeonCompletedEvent event, Player player) throws ReflectiveOperationException {
        // Example: with progress.default 3 and no progress.crypt, the style "crypt" gives 3;
        // progress.crypt: 0 gives nothing even if a default is set.
        int amount = dungeons.getInt("progress." + event.getStyle(), dungeons.getInt("progress.default", 1));
        if (amount > 0) progress("dungeon", player, event.getStyle(), amount);
    }
}
