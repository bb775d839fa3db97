/*
 * Tests the mob manager against a fresh harness for every test. The areas covered are spawning by
 * command and by API, death handling with drops, XP and events, mob definitions read from YAML
 * files, spawn limits, boss cooldowns, kill-all, visual passengers and chunk retracking. start
 * builds the harness and stop closes it, so config changes, written files and tracked mobs never
 * carry over between tests. write puts YAML files into the data folder before mobs.reload() reads
 * them, and the Events listener records what the death and pre-spawn events carried.
 */
package org.syvovel.theMob.mob;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.event.world.EntitiesUnloadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.syvovel.theMob.Harness;
import org.syvovel.theMob.api.event.TheMobDeathEvent;
import org.syvovel.theMob.api.event.TheMobPreSpawnEvent;
import org.syvovel.theMob.compat.BukkitTypes;
import org.syvovel.theMob.content.EquipmentCatalog;

class MobManagerTest {
    private Harness h;
    private MobManager mobs;

    /**
     * Listener that records plug-in and vanilla event data. drops stays null until an
     * EntityDeathEvent reaches it, which lets the kill-all test prove that no death event fired at
     * all.
     */
    public static final class Events implements Listener {
        public boolean cancel;
        public int deaths;
        public List<ItemStack> drops;
        /**
         * Starts at -1 so that "no death event seen" can be told apart from a real XP value of 0.
         */
        public int exp = -1;
        @EventHandler public void pre(TheMobPreSpawnEvent e) { if (cancel) e.setCancelled(true); }
        @EventHandler public void died(TheMobDeathEvent e) { deaths++; }
        /**
         * LOWEST runs before every other priority, so this rotten flesh is already in the list
         * when the plug-in's handlers run. The boss test expects it to survive, while the no-drops
         * test expects an empty list and so expects it to be removed.
         */
        @EventHandler(priority = EventPriority.LOWEST) public void vanilla(EntityDeathEvent e) { e.getDrops().add(new ItemStack(Material.ROTTEN_FLESH)); }
        /**
         * HIGHEST runs after LOWEST through HIGH, so it sees the list as the plug-in left it.
         * Cloning each stack keeps the snapshot unchanged if the stacks are altered later.
         */
        @EventHandler(priority = EventPriority.HIGHEST) public void death(EntityDeathEvent e) { drops = e.getDrops().stream().map(ItemStack::clone).toList(); exp = e.getDroppedExp(); }
    }

    @BeforeEach void start() { h = Harness.start(); mobs = h.plugin.mobs(); }
    @AfterEach void stop() { h.close(); }

    /**
     * Registering against h.plugin ties the listener to the plug-in, so it must be called before
     * the action whose events it should see.
     */
    private Events events() { Events e = new Events(); Bukkit.getPluginManager().registerEvents(e, h.plugin); return e; }
    /**
     * Returns null when the manager refuses the spawn, which the budget, cancel and cooldown tests
     * rely on.
     */
    private LivingEntity spawn(String id) { return mobs.spawnCustomMob(id, null, h.admin.getLocation()); }
    /**
     * Substring match on every message the admin has received, so a fragment such as "gespawnt" is
     * enough.
     */
    private boolean said(String text) { return h.admin.messages().stream().anyMatch(m -> m.contains(text)); }
    /**
     * The path is resolved against the plug-in data folder, and missing parent folders such as
     * mobs/sub/deep are created first.
     */
    private void write(String path, String yaml) throws IOException {
        Path file = h.plugin.getDataFolder().toPath().resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, yaml);
    }

    /**
     * The level-3 catalog zombie must get the stripped name "Zombie [Lv. 3]", a max and current
     * health of 34, and a session tag equal to the runtime session. It must also appear within 2
     * blocks of the player and be counted once by the activity tracker.
     */
    @Test void spawnCommandPutsNamedCatalogZombieAtThePlayer() {
        assertTrue(h.command(h.admin, "mob spawn tm_zombie_lvl_3"));
        assertEquals(1, mobs.getAllLivingMobs().size());
        LivingEntity zombie = mobs.getAllLivingMobs().get(0);
        assertEquals(EntityType.ZOMBIE, zombie.getType());
        assertEquals("Zombie [Lv. 3]", ChatColor.stripColor(zombie.getCustomName()));
        assertEquals(34.0, BukkitTypes.instance(zombie, "MAX_HEALTH").getValue(), 1e-6);
        assertEquals(34.0, zombie.getHealth(), 1e-6);
        assertEquals("tm_zombie_lvl_3", mobs.mobIdOf(zombie));
        // The spawn_session string set here is what the chunk-load test later changes to get a mob
        // removed as one from an older session.
        assertEquals(h.plugin.runtimeSession(), zombie.getPersistentDataContainer().get(new NamespacedKey(h.plugin, "spawn_session"), PersistentDataType.STRING));
        assertTrue(zombie.getLocation().distance(h.admin.getLocation()) < 2);
        assertEquals(1, h.plugin.activity().trackedCount());
        assertTrue(said("gespawnt"));
    }

    /**
     * Both refusals must leave no tracked mob, and each is answered by its own German message.
     */
    @Test void unknownIdAndMissingPermissionAreRefused() {
        h.command(h.admin, "mob spawn tm_nothing");
        assertTrue(said("Unbekannte Mob-ID"));
        var guest = h.player("Gast", false);
        h.command(guest, "mob spawn tm_zombie_lvl_1");
        assertTrue(guest.messages().stream().anyMatch(m -> m.contains("Berechtigung")));
        assertTrue(mobs.getAllLivingMobs().isEmpty());
    }

    /**
     * A damage of 100000 credited to the admin kills the boss outright. The test expects one
     * TheMobDeathEvent, a stack of 4 amethyst shards, the kept rotten flesh, 30 XP, no tracked
     * mobs and the BOSS_DEATH_HANDLED flag set to 1.
     */
    @Test void bossDeathDropsEssenceAndXpFiresEventAndUntracks() throws IOException {
        Events events = events();
        LivingEntity boss = spawn("tm_boss_warlord_lvl_2");
        boss.damage(100_000, h.admin);
        assertTrue(boss.isDead());
        assertEquals(1, events.deaths);
        assertTrue(events.drops.stream().anyMatch(i -> i.getType() == Material.AMETHYST_SHARD && i.getAmount() == 4));
        assertTrue(events.drops.stream().anyMatch(i -> i.getType() == Material.ROTTEN_FLESH));
        assertEquals(30, events.exp);
        assertTrue(mobs.getAllLivingMobs().isEmpty());
        assertEquals(1, boss.getPersistentDataContainer().get(h.plugin.keys().BOSS_DEATH_HANDLED, PersistentDataType.INTEGER));
        // The piece key "Kronhelm" starts with a capital letter; the catalog is built after the
        // file is written.
        write("equipment.yml", "pieces:\n  Kronhelm:\n    material: GOLDEN_HELMET\n");
        // The fixed seed of 1 makes the roll the same on every run, so the assertion that follows
        // is repeatable.
        List<ItemStack> loot = new EquipmentCatalog(h.plugin).roll(boss, 2, true, new Random(1));
        assertTrue(loot.stream().anyMatch(i -> i.getType() == Material.GOLDEN_HELMET), "a piece key in capitals drops too");
    }

    @Test void noDropsMobDropsNothing() {
        Events events = events();
        LivingEntity zombie = spawn("tm_zombie_lvl_5");
        // The flag is set on a mob that is already spawned, just before it dies, so the death
        // handling must read it at death time.
        zombie.getPersistentDataContainer().set(h.plugin.keys().NO_DROPS, PersistentDataType.INTEGER, 1);
        zombie.damage(100_000, h.admin);
        // The drop list must be empty, which also means the rotten flesh added at LOWEST is gone,
        // while the death event still fires once.
        assertTrue(events.drops.isEmpty());
        assertEquals(0, events.exp);
        assertEquals(1, events.deaths);
    }

    /**
     * The first gear id is taken, whichever it is, so the test does not depend on a particular
     * item.
     */
    @Test void definitionDropsAndXp() throws IOException {
        String item = h.plugin.gear().ids().iterator().next();
        // The file has no mob-id, so its id comes from its path: mobs/test/dropper.yml becomes
        // test_dropper. The second drop entry has chance 0.
        write("mobs/test/dropper.yml", "base-type: ZOMBIE\nstats:\n  health:\n    max: 10\nxp: 7\ndrops:\n- item: " + item
                + "\n  amount: 2\n- item: " + item + "\n  chance: 0\n");
        mobs.reload();
        Events events = events();
        LivingEntity mob = spawn("test_dropper");
        // The damage is given without an attacker, so the drops and XP do not depend on a killer.
        mob.damage(1000);
        ItemStack expected = h.plugin.gear().item(item);
        // Exactly two entries, each similar to the gear item (isSimilar ignores amount), so no
        // rotten flesh may remain.
        assertEquals(2, events.drops.size());
        assertTrue(events.drops.stream().allMatch(i -> i.isSimilar(expected)));
        assertEquals(7, events.exp);
    }

    @Test void fileOverridesCatalogIdAndPathGivesTheId() throws IOException {
        // A mob-id in mixed case must replace the catalog's lowercase tm_zombie_lvl_1, so the ids
        // are matched without regard to case.
        write("mobs/admin/over.yml", "mob-id: TM_Zombie_Lvl_1\nbase-type: SKELETON\nname: '&cNeu'\nstats:\n  health:\n    max: 50\n");
        write("mobs/sub/deep/x.yml", "base-type: HUSK\n");
        // A file under the .installed folder must not be loaded, which is why "hidden" does not
        // exist after the reload.
        write("mobs/.installed/y.yml", "mob-id: hidden\nbase-type: ZOMBIE\n");
        mobs.reload();
        assertEquals("SKELETON", mobs.mobConfigById("tm_zombie_lvl_1").getString("base-type"));
        assertTrue(mobs.mobExists("SUB_DEEP_X"));
        assertFalse(mobs.mobExists("hidden"));
        // The built-in boss template must survive a reload that adds files.
        assertTrue(mobs.hasBossTemplate("zombie_boss_template"));
        assertEquals("zombie_king", mobs.mobConfigById("zombie_boss_template").getString("phases.phase4.behavior.mode"));
        LivingEntity skeleton = spawn("tm_zombie_lvl_1");
        assertEquals(EntityType.SKELETON, skeleton.getType());
        assertEquals(50.0, skeleton.getHealth(), 1e-6);
        assertTrue(skeleton.getCustomName().contains("Neu"));
    }

    /**
     * The health of 5000 must be clamped to 2048, and the mob must still be tracked as the only
     * one.
     */
    @Test void healthAboveTheServerCapSpawnsAtTheCap() throws IOException {
        write("mobs/giant.yml", "base-type: WARDEN\nstats:\n  health:\n    max: 5000\n");
        mobs.reload();
        LivingEntity giant = spawn("giant");
        assertEquals(2048.0, giant.getHealth(), 1e-6);
        assertEquals(List.of(giant), mobs.getAllLivingMobs());
    }

    /**
     * The config is changed live, with no reload. With max-alive at 1 the second zombie is
     * refused. With max-alive at 10 and max-bosses at 0, a boss is refused while a plain zombie
     * still spawns, so bosses have their own limit.
     */
    @Test void fullBudgetsRefuse() {
        h.plugin.getConfig().set("spawn-limits.max-alive", 1);
        assertNotNull(spawn("tm_zombie_lvl_1"));
        assertNull(spawn("tm_zombie_lvl_1"));
        h.plugin.getConfig().set("spawn-limits.max-alive", 10);
        h.plugin.getConfig().set("spawn-limits.max-bosses", 0);
        assertNull(spawn("tm_boss_guardian_lvl_1"));
        assertNotNull(spawn("tm_zombie_lvl_1"));
    }

    /**
     * Vetoing TheMobPreSpawnEvent must stop both the API path (null) and the command path
     * ("abgelehnt"). The world check proves that no zombie was created even briefly.
     */
    @Test void cancelledPreSpawnSpawnsNothing() {
        events().cancel = true;
        assertNull(spawn("tm_zombie_lvl_1"));
        h.command(h.admin, "mob spawn tm_zombie_lvl_1");
        assertTrue(said("abgelehnt"));
        assertTrue(h.world.getLivingEntities().stream().noneMatch(e -> e.getType() == EntityType.ZOMBIE));
    }

    /**
     * The second boss is refused while the first is alive. Killing all mobs must not clear the
     * cooldown, and only advancing 2401 ticks allows the next boss.
     */
    @Test void bossCooldownRefusesUntilItPassed() {
        assertNotNull(spawn("tm_boss_guardian_lvl_1"));
        assertNull(spawn("tm_boss_guardian_lvl_1"));
        h.command(h.admin, "mob killall");
        assertNull(spawn("tm_boss_guardian_lvl_1"));
        h.tick(2401);
        assertNotNull(spawn("tm_boss_guardian_lvl_1"));
    }

    /**
     * Kill-all must remove the mobs without firing a death event. The test therefore expects
     * deaths at 0, drops still null, nothing tracked and a count of 2 in the reply.
     */
    @Test void killallRemovesWithoutRewards() {
        Events events = events();
        LivingEntity zombie = spawn("tm_zombie_lvl_1"), boss = spawn("tm_boss_warlord_lvl_1");
        h.command(h.admin, "mob killall");
        assertFalse(zombie.isValid());
        assertFalse(boss.isValid());
        assertEquals(0, events.deaths);
        assertNull(events.drops);
        assertTrue(mobs.getAllLivingMobs().isEmpty());
        assertEquals(0, h.plugin.activity().trackedCount());
        assertTrue(said("2 TheMob-Mobs"));
    }

    /**
     * The helmet visual must ride the mob as its first passenger, an ItemDisplay tagged with
     * VISUAL_HEAD, and must be removed together with the mob.
     */
    @Test void helmetVisualRidesAndLeavesWithTheMob() throws IOException {
        write("mobs/helm.yml", "base-type: ZOMBIE\nvisual:\n  helmet:\n    type: DIAMOND_HELMET\n");
        mobs.reload();
        LivingEntity mob = spawn("helm");
        Entity display = mob.getPassengers().get(0);
        assertEquals(Material.DIAMOND_HELMET, ((ItemDisplay) display).getItemStack().getType());
        assertTrue(display.getPersistentDataContainer().has(h.plugin.keys().VISUAL_HEAD, PersistentDataType.INTEGER));
        mobs.removeWithoutRewards(mob);
        assertFalse(display.isValid());
    }

    /**
     * An unload event untracks the mob and a load event tracks the same instance again. After its
     * spawn_session is changed to another value, the next load removes the mob as one from an
     * older session.
     */
    @Test void chunkUnloadAndLoadRetrackAndOldSessionsAreRemoved() {
        LivingEntity mob = spawn("tm_zombie_lvl_1");
        Chunk chunk = mob.getLocation().getChunk();
        Bukkit.getPluginManager().callEvent(new EntitiesUnloadEvent(chunk, new ArrayList<>(List.of(mob))));
        assertNull(mobs.tracked(mob.getUniqueId()));
        Bukkit.getPluginManager().callEvent(new EntitiesLoadEvent(chunk, new ArrayList<>(List.of(mob))));
        assertSame(mob, mobs.tracked(mob.getUniqueId()));
        mob.getPersistentDataContainer().set(new NamespacedKey(h.plugin, "spawn_session"), PersistentDataType.STRING, "alt");
        Bukkit.getPluginManager().callEvent(new EntitiesLoadEvent(chunk, new ArrayList<>(List.of(mob))));
        assertFalse(mob.isValid());
    }
}
