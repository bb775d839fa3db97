/*
 * Drives the plugin's combat listeners by firing damage events at a spawned level-one custom
 * zombie and reading back the adjusted damage. Each test starts a fresh Harness with that zombie
 * two blocks beside the admin and closes it afterwards, so config edits and gear made in one test
 * never reach another. Items come from ItemBuilderFromConfig with a stat map. The assertions trace
 * how those stats, config multipliers, crits, lifesteal and defense change the number an event
 * carries, along with the lore and the stats menu built from the same stats.
 */
package org.syvovel.theMob.combat;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.bukkit.entity.Arrow;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.NamespacedKey;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.syvovel.theMob.Harness;
import org.syvovel.theMob.compat.BukkitTypes;
import org.syvovel.theMob.item.ItemBuilderFromConfig;
import org.syvovel.theMob.item.ItemLoreRenderer;
import org.syvovel.theMob.player.stats.menu.StatsMenuHolder;

class CombatTest {
    Harness h;
    LivingEntity mob;

    @BeforeEach void start() {
        h = Harness.start();
        mob = h.plugin.mobs().spawnCustomMob("tm_zombie_lvl_1", "test", h.admin.getLocation().add(2, 0, 0));
    }
    @AfterEach void stop() { h.close(); }

    /**
     * Builds gear the way the config does, from a map with a material and a stats section, so the
     * stats are stored on the item the same way as configured gear.
     */
    ItemStack item(String material, Map<String, Double> stats) {
        return new ItemBuilderFromConfig(h.plugin).build(Map.of("material", material, "stats", stats));
    }

    /**
     * Fires a melee-cause damage event with the given damager against the test zombie through the
     * plugin manager, so every registered listener can change it, and returns the damage left
     * after all of them; this is the value the tests compare.
     */
    double hit(org.bukkit.entity.Entity damager, double damage) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(damager, mob, DamageCause.ENTITY_ATTACK, damage);
        h.server.getPluginManager().callEvent(event);
        return event.getDamage();
    }

    @Test void builderRejectsBadMaterialsAndStoresStats() {
        ItemBuilderFromConfig builder = new ItemBuilderFromConfig(h.plugin);
        // An empty map, air and an unknown material all give null instead of an item.
        assertNull(builder.build(Map.of()));
        assertNull(builder.build(Map.of("material", "AIR")));
        assertNull(builder.build(Map.of("material", "NO_SUCH_THING")));
        ItemStack item = builder.build(Map.of("material", "IRON_HELMET", "name", "&5Helm", "lore", List.of("&7x"),
                "enchants", Map.of("unbreaking", 2, "nonsense", 1), "stats", Map.of("defense", 0.5)));
        assertEquals(Map.of("defense", 0.5), ItemBuilderFromConfig.stats(item));
        assertEquals("§5Helm", item.getItemMeta().getDisplayName());
        // Only the unbreaking enchant survives; the unknown enchant name is dropped instead of
        // failing the build.
        assertEquals(1, item.getItemMeta().getEnchants().size());
        new ItemLoreRenderer().apply(item);
        // The renderer appends one line per stat after the configured lore, keeping the configured
        // line first.
        assertEquals(List.of("§7x", "§9Verteidigung +0.5"), item.getItemMeta().getLore());
        assertTrue(h.plugin.gear().item("epic_helmet_3").getItemMeta().getLore().contains("§9Verteidigung +2.55"));
    }

    @Test void meleeAndProjectileHitsGetItemDamageOthersNot() {
        h.admin.getInventory().setItemInMainHand(item("IRON_SWORD", Map.of("damage", 5.0)));
        // Runs ten ticks so work the plugin schedules after an equipment change has run before the
        // first hit.
        h.tick(10);
        // The sword's damage stat of 5 is added to the event's base 2, giving 7.
        assertEquals(7.0, hit(h.admin, 2.0), 1e-9);
        // A hit also spawns a floating text display, which the final check expects to be gone
        // after more ticks.
        assertTrue(h.world.getEntities().stream().anyMatch(e -> e instanceof TextDisplay));
        Arrow arrow = (Arrow) h.world.spawnEntity(h.admin.getLocation().add(0, 1, 0), EntityType.ARROW);
        arrow.setShooter(h.admin);
        // An arrow counts as the admin's hit through its shooter: base 4 plus the sword's 5 gives
        // 9.
        assertEquals(9.0, hit(arrow, 4.0), 1e-9);
        LivingEntity other = h.plugin.mobs().spawnCustomMob("tm_zombie_lvl_1", "test", h.admin.getLocation());
        // A custom mob hitting the test zombie gets no item bonus, so the 4 passes unchanged.
        assertEquals(4.0, hit(other, 4.0), 1e-9);
        double before = mob.getHealth();
        h.admin.attack(mob);
        // A real attack through the server path also carries the bonus, so the health lost is at
        // least the sword's 5.
        assertTrue(before - mob.getHealth() >= 5.0);
        h.tick(25);
        assertTrue(h.world.getEntities().stream().noneMatch(e -> e instanceof TextDisplay));
    }

    @Test void aHitCountsTheWeaponHeldWhenItLands() {
        h.admin.getInventory().setItemInMainHand(h.plugin.gear().item("epic_bow_5"));
        // No ticks run between swapping the bow and hitting, so each result shows the item in hand
        // at the moment the event fires, not a value kept from earlier.
        assertEquals(6.25, hit(h.admin, 2.0), 1e-9);
        h.admin.getInventory().setItemInMainHand(h.plugin.gear().item("rare_bow_1"));
        assertEquals(2.5, hit(h.admin, 2.0), 1e-9);
    }

    @Test void aMobHitOnAPlayerCountsThePlayersDefense() {
        EntityDamageByEntityEvent bare = new EntityDamageByEntityEvent(mob, h.admin, DamageCause.ENTITY_ATTACK, 8.0);
        h.server.getPluginManager().callEvent(bare);
        // Without armour, the mob's 8 damage reaches the player unchanged.
        assertEquals(8.0, bare.getDamage(), 1e-9);
        h.admin.getInventory().setHelmet(item("IRON_HELMET", Map.of("defense", 200.0)));
        Arrow arrow = (Arrow) h.world.spawnEntity(mob.getLocation(), EntityType.ARROW);
        arrow.setShooter(mob);
        EntityDamageByEntityEvent worn = new EntityDamageByEntityEvent(arrow, h.admin, DamageCause.PROJECTILE, 8.0);
        h.server.getPluginManager().callEvent(worn);
        // k/(k+defense) with the configured k 200: half the damage.
        assertEquals(4.0, worn.getDamage(), 1e-9);
    }

    @Test void multiplierFromTheCombatSection() {
        h.plugin.getConfig().set("combat.mob-multipliers.tm_zombie_lvl_1", 3.0);
        // The multiplier keyed by the custom mob id applies: 2 times 3 gives 6.
        assertEquals(6.0, hit(h.admin, 2.0), 1e-9);
        h.plugin.getConfig().set("combat.mob-multipliers.tm_zombie_lvl_1", null);
        h.plugin.getConfig().set("combat.mob-multipliers.ZOMBIE", 0.5);
        // With the id entry removed, the entry keyed by the entity type ZOMBIE applies instead: 2
        // times 0.5 gives 1.
        assertEquals(1.0, hit(h.admin, 2.0), 1e-9);
    }

    @Test void critAndLifestealChangeTheOutcome() {
        h.admin.getInventory().setItemInMainHand(item("IRON_SWORD", Map.of("crit_chance", 100.0, "crit_multiplier", 3.0)));
        h.admin.getInventory().setLeggings(item("IRON_LEGGINGS", Map.of("lifesteal", 50.0)));
        h.tick(10);
        BukkitTypes.instance(h.admin, "MAX_HEALTH").setBaseValue(20.0);
        // Health starts at 4 of a maximum of 20, leaving room for lifesteal from the repeated hits
        // to refill it to the cap checked below.
        h.admin.setHealth(4.0);
        // Turns on the debug output; the second call below turns it off again, which the final
        // check proves by finding no debug lines.
        h.command(h.admin, "mob debug");
        boolean crit = false;
        // A crit chance of 100 with multiplier 3 turns the base 2 into 6; the loop only needs one
        // such hit.
        for (int i = 0; i < 30; i++) crit |= hit(h.admin, 2.0) == 6.0;
        assertTrue(crit);
        // Lifesteal heals through PlayerHealing up to the maximum.
        assertEquals(20.0, h.admin.getHealth(), 1e-9);
        assertTrue(h.admin.messages().stream().anyMatch(m -> m.contains("[Debug]") && m.contains("Krit")));
        h.command(h.admin, "mob debug");
        h.admin.messages().clear();
        hit(h.admin, 2.0);
        assertTrue(h.admin.messages().stream().noneMatch(m -> m.contains("[Debug]")));
    }

    @Test void statsMenuShowsValueTierAndProgress() {
        h.plugin.getConfig().set("stats-menu.tiers.defense", List.of(1.0, 2.0, 5.0));
        h.admin.getInventory().setHelmet(item("IRON_HELMET", Map.of("defense", 2.5)));
        h.admin.getInventory().setItemInMainHand(item("IRON_SWORD", Map.of("luck", 30.0)));
        h.command(h.admin, "mob stats");
        var top = h.admin.getOpenInventory().getTopInventory();
        assertInstanceOf(StatsMenuHolder.class, top.getHolder());
        ItemMeta defense = top.getItem(0).getItemMeta();
        assertEquals("§aVerteidigung", defense.getDisplayName());
        // Defense 2.5 against tiers 1, 2 and 5 reaches tier 2 of 3. Progress is (2.5 - 2) / (5 -
        // 2), about 16.7, shown rounded as 17%, and the next tier starts at 5.
        assertEquals(List.of("§7Wert: §f2.5", "§7Stufe: §f2/3", "§7Fortschritt: §f17%", "§7Naechste Stufe ab §f5"), defense.getLore());
        // luck 30 against the default [5, 10, 25, 50, 100]: tier 3, (30-25)/(50-25) = 20%
        assertEquals("§7Stufe: §f3/5", top.getItem(1).getItemMeta().getLore().get(1));
        assertEquals("§7Fortschritt: §f20%", top.getItem(1).getItemMeta().getLore().get(2));
        // Slot 22 holds the button marked with the open_skilltree key as a byte in its data
        // container.
        assertTrue(top.getItem(22).getItemMeta().getPersistentDataContainer()
                .has(new NamespacedKey(h.plugin, "open_skilltree"), PersistentDataType.BYTE));
    }
}
