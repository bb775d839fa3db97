/*
 * Tests boss phases, minion summoning and the skills command on a live Harness, with the admin in
 * creative mode unless a test changes it. Phases records phase-change and boss spawn events as
 * strings in order, so a test can compare the whole sequence at once. The helpers set health as a
 * percentage of max health and list valid living entities with the minion byte tag. Another helper
 * writes a mob YAML file into the data folder and reloads the mobs, so a test can define custom
 * bosses inline. Timing is checked by advancing ticks between changes.
 */
package org.syvovel.theMob.boss;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.syvovel.theMob.Harness;
import org.syvovel.theMob.api.event.TheMobPhaseChangeEvent;
import org.syvovel.theMob.api.event.TheMobSpawnEvent;
import org.syvovel.theMob.boss.behavior.core.ZombieKingBehavior;
import org.syvovel.theMob.compat.BukkitTypes;
import org.syvovel.theMob.core.TheMobSkills;

class BossPhaseManagerTest {
    private Harness h;

    /**
     * Each phase change becomes "previous>next" followed by the participants' names, e.g.
     * "guard>pressure Admin". A boss spawn becomes "spawn" plus its phase id. Tests register this
     * listener themselves.
     */
    public static final class Phases implements Listener {
        public final List<String> changes = new ArrayList<>();
        @EventHandler public void phase(TheMobPhaseChangeEvent e) {
            changes.add(e.getPreviousPhase() + ">" + e.getNextPhase() + e.getParticipants().stream().map(p -> " " + p.getName()).collect(Collectors.joining()));
        }
        @EventHandler public void spawn(TheMobSpawnEvent e) { if (e.getMob().boss()) changes.add("spawn " + e.getMob().phaseId()); }
    }

    @BeforeEach void start() { h = Harness.start(); h.admin.setGameMode(GameMode.CREATIVE); }
    @AfterEach void stop() { h.close(); }

    private LivingEntity spawn(String id) { return h.plugin.mobs().spawnCustomMob(id, null, h.admin.getLocation()); }
    /**
     * percent is taken of MAX_HEALTH, so 64 on a boss with 200 max health sets health to 128.
     */
    private void health(LivingEntity boss, double percent) { boss.setHealth(BukkitTypes.instance(boss, "MAX_HEALTH").getValue() * percent / 100); }
    private List<LivingEntity> minions() {
        NamespacedKey key = new NamespacedKey(h.plugin, "minion");
        // Only valid entities count, so dead or removed minions drop out of the list at once.
        return h.world.getLivingEntities().stream().filter(e -> e.isValid() && e.getPersistentDataContainer().has(key, PersistentDataType.BYTE)).toList();
    }
    private Set<UUID> ids(List<LivingEntity> list) { return list.stream().map(LivingEntity::getUniqueId).collect(Collectors.toSet()); }
    private void mob(String name, String yaml) throws IOException {
        Path file = h.plugin.getDataFolder().toPath().resolve("mobs/" + name + ".yml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, yaml);
        // After the reload, the tests spawn the mob under the file's base name, e.g.
        // mobs/brood.yml as "brood".
        h.plugin.mobs().reload();
    }

    /**
     * Builds phases p0, p1 and so on from hp-range strings, each through its own config section.
     * An unparsable range makes BossPhase.of return null, and that null goes into the list.
     */
    private static List<BossPhase> phases(String... ranges) {
        YamlConfiguration yaml = new YamlConfiguration();
        List<BossPhase> list = new ArrayList<>();
        for (int i = 0; i < ranges.length; i++) {
            yaml.set("p" + i + ".hp-range", ranges[i]);
            list.add(BossPhase.of("p" + i, yaml.getConfigurationSection("p" + i)));
        }
        return list;
    }

    @Test void phaseSelectionByHealthInBothOrdersAndAtEdges() {
        // Both lists describe the same bands, once written high to low and once low to high with a
        // spaced range, so select must not depend on the written order.
        for (List<BossPhase> list : List.of(phases("100-65", "65-30", "30-0"), phases("65-100", "30 - 65", "0-30"))) {
            assertEquals("p0", BossPhaseManager.select(list, 100).id());
            // A shared boundary belongs to the higher band: 65 selects p0 while 64.9 selects p1,
            // and 30 likewise stays in p1.
            assertEquals("p0", BossPhaseManager.select(list, 65).id());
            assertEquals("p1", BossPhaseManager.select(list, 64.9).id());
            assertEquals("p1", BossPhaseManager.select(list, 30).id());
            assertEquals("p2", BossPhaseManager.select(list, 29.9).id());
            assertEquals("p2", BossPhaseManager.select(list, 0).id());
        }
        // Health outside every band yields no phase at all.
        assertNull(BossPhaseManager.select(phases("100-50"), 20));
        assertNull(phases("abc").get(0));
    }

    @Test void warlordChangesPhaseBelowThresholdsWithTitlesAndEvents() {
        Phases events = new Phases();
        Bukkit.getPluginManager().registerEvents(events, h.plugin);
        LivingEntity boss = spawn("tm_boss_warlord_lvl_1");
        assertTrue(boss.hasMetadata(ZombieKingBehavior.METADATA));
        // The health steps 66, 64 and 29 are each followed by two ticks. The expected sequence
        // shows no change at 66, one change after 64 and another after 29.
        health(boss, 66);
        h.tick(2);
        health(boss, 64);
        h.tick(2);
        health(boss, 29);
        h.tick(2);
        // The spawn event already reports guard, yet a change from null to guard still follows it.
        assertEquals(List.of("spawn guard", "null>guard", "guard>pressure", "pressure>rage"), events.changes);
        assertTrue(h.admin.messages().stream().anyMatch(m -> m.contains("Pressure")));
        // The current phase is also stored on the entity under api_phase.
        assertEquals("rage", boss.getPersistentDataContainer().get(new NamespacedKey(h.plugin, "api_phase"), PersistentDataType.STRING));
        // Removing the boss without rewards must also clear the behaviour metadata.
        h.plugin.mobs().removeWithoutRewards(boss);
        assertFalse(boss.hasMetadata(ZombieKingBehavior.METADATA));
    }

    @Test void aOneHitPhaseChangeCreditsTheHitter() {
        // In survival mode the hit counts, and the hitter appears as a participant in the
        // resulting change.
        h.admin.setGameMode(GameMode.SURVIVAL);
        Phases events = new Phases();
        Bukkit.getPluginManager().registerEvents(events, h.plugin);
        LivingEntity boss = spawn("tm_boss_broodmother_lvl_1");
        // A single hit for half the max health moves the boss from guard to pressure with no step
        // in between.
        boss.damage(BukkitTypes.instance(boss, "MAX_HEALTH").getValue() * 0.5, h.admin);
        h.tick(3);
        assertEquals(List.of("spawn guard", "null>guard", "guard>pressure Admin"), events.changes);
    }

    @Test void broodmotherSummonsCaveSpiders() {
        LivingEntity boss = spawn("tm_boss_broodmother_lvl_1");
        h.tick(5);
        // No spiders appear during the first five ticks at full health. Summoning starts only
        // after health drops to 50 percent.
        assertTrue(minions().isEmpty());
        health(boss, 50);
        h.tick(2);
        LivingEntity spider = minions().get(0);
        assertEquals(EntityType.CAVE_SPIDER, spider.getType());
        var data = spider.getPersistentDataContainer();
        assertEquals("tm_boss_broodmother_lvl_1", data.get(new NamespacedKey(h.plugin, "api_parent_mob"), PersistentDataType.STRING));
        // Minions carry the parent's mob id and the NO_DROPS flag set to 1.
        assertEquals(1, data.get(h.plugin.keys().NO_DROPS, PersistentDataType.INTEGER));
        // The automation budget counts exactly the one living minion.
        assertEquals(1, h.plugin.automation().budgets().aliveMinions());
        // Killing the boss must take its minions with it within one tick.
        boss.damage(100_000, h.admin);
        h.tick(1);
        assertTrue(minions().isEmpty());
    }

    @Test void minionCapAndLifetime() throws IOException {
        // Defines an inline boss with one phase for all health that summons ZOMBIE minions: 5 per
        // summon, at most 3 alive, cooldown 1, lifetime 2 and radius 2.
        mob("brood", "base-type: SPIDER\nphases:\n  all:\n    hp-range: 100-0\n    actions:\n      summon-minions:\n        enabled: true\n"
                + "        type: ZOMBIE\n        amount: 5\n        max-alive: 3\n        cooldown: 1\n        lifetime: 2\n        radius: 2\n");
        spawn("brood");
        h.tick(2);
        List<LivingEntity> first = minions();
        // The amount of 5 is capped by max-alive 3.
        assertEquals(3, first.size());
        h.tick(20);
        // Twenty ticks later the same three minions are still alive, so the cap blocks new ones
        // while the old ones live.
        assertEquals(ids(first), ids(minions()));
        h.tick(30);
        // After 30 more ticks the first three are gone, and three new minions fill the cap again.
        assertEquals(3, minions().size());
        assertTrue(first.stream().noneMatch(LivingEntity::isValid));
    }

    @Test void summonOncePerPhaseAndPhysics() throws IOException {
        // repeat false limits summoning to once per phase. The gravity and levitation settings
        // apply to the boss itself.
        mob("float", "base-type: ZOMBIE\nphases:\n  only:\n    hp-range: 0-100\n    physics:\n      gravity: false\n      levitation: 2\n"
                + "    actions:\n      summon-minions:\n        enabled: true\n        type: ZOMBIE\n        amount: 1\n        max-alive: 5\n"
                + "        cooldown: 1\n        repeat: false\n");
        LivingEntity boss = spawn("float");
        h.tick(100);
        // Even after 100 ticks with cooldown 1, only one minion exists.
        assertEquals(1, minions().size());
        assertFalse(boss.hasGravity());
        // Level 2 shows as amplifier 1, because potion amplifiers count from zero.
        assertEquals(1, boss.getPotionEffect(BukkitTypes.potion("LEVITATION")).getAmplifier());
    }

    @Test void skillsCommandWritesFileForNextRestart() {
        File file = new File(h.plugin.getDataFolder(), "skills.yml");
        // Only skills.yml changes. The running skills object keeps its values until a new
        // TheMobSkills is built, as at the next start.
        h.command(h.admin, "mob skills bosses.zombie-stomp aus");
        h.command(h.admin, "mob skills bosses aus");
        assertFalse(YamlConfiguration.loadConfiguration(file).getBoolean("bosses.zombie-stomp", true));
        assertFalse(YamlConfiguration.loadConfiguration(file).getBoolean("bosses.enabled", true));
        // The skill stays on in the running instance even though it is now off on disk.
        assertTrue(h.plugin.skills().enabled("bosses.zombie-stomp"));
        assertTrue(h.admin.messages().stream().anyMatch(m -> m.contains("Neustart")));
        h.command(h.admin, "mob skills nichts aus");
        assertTrue(h.admin.messages().stream().anyMatch(m -> m.contains("Unbekannter Skill")));
        // A fresh TheMobSkills reads the file: with the bosses group off, zombie-cleave is off too
        // although it was never switched itself, while items stays on.
        TheMobSkills next = new TheMobSkills(h.plugin);
        assertFalse(next.enabled("bosses.zombie-cleave"));
        assertFalse(next.enabled("bosses"));
        assertTrue(next.enabled("items"));
        // "all" maps to the top-level enabled key and turns off every skill, including items.
        h.command(h.admin, "mob skills all aus");
        assertFalse(YamlConfiguration.loadConfiguration(file).getBoolean("enabled", true));
        assertFalse(new TheMobSkills(h.plugin).enabled("items"));
        // targets lists the accepted arguments: all, the groups and single skills.
        assertTrue(TheMobSkills.targets().containsAll(List.of("all", "bosses", "items", "bosses.zombie-retreat")));
    }
}
