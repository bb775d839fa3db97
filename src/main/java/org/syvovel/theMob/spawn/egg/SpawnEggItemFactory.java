/*
 * Creates two kinds of tagged items and later recognises them by their persistent data: an egg
 * whose tag holds a mob id, and a spawner item that carries a one-byte marker. All three keys are
 * built in the namespace of the registry's MOB_ID key. SpawnEggListener uses the package-private
 * keys and the two readers directly, both to tag placed spawner blocks and to read eggs.
 */
package org.syvovel.theMob.spawn.egg;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.syvovel.theMob.core.KeyRegistry;

/**
 * Builds TheMob spawn eggs (carrying the mob id) and TheMob spawner items, and reads them back.
 * The keys share the plug-in's namespace taken from the key registry.
 */
public final class SpawnEggItemFactory {
    final NamespacedKey eggMob;
    /**
     * spawner marks both spawner items and the placed spawner blocks, while spawnerMob holds the
     * mob id loaded into a block.
     */
    final NamespacedKey spawner;
    final NamespacedKey spawnerMob;

    public SpawnEggItemFactory(KeyRegistry keys) {
        String namespace = keys.MOB_ID.getNamespace();
        this.eggMob = new NamespacedKey(namespace, "egg_mob");
        this.spawner = new NamespacedKey(namespace, "themob_spawner");
        this.spawnerMob = new NamespacedKey(namespace, "spawner_mob");
    }

    public ItemStack createEgg(String mobId, String name, List<String> lore) {
        // Every egg uses the zombie egg material. The mob it produces is chosen by the eggMob tag,
        // not by the material.
        ItemStack egg = new ItemStack(Material.ZOMBIE_SPAWN_EGG);
        ItemMeta meta = egg.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(lore);
        meta.getPersistentDataContainer().set(eggMob, PersistentDataType.STRING, mobId);
        egg.setItemMeta(meta);
        return egg;
    }

    public ItemStack createSpawner(int amount) {
        ItemStack item = new ItemStack(Material.SPAWNER, amount);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§6TheMob-Spawner");
        meta.setLore(List.of("§7Platzieren und mit einem TheMob-Spawnei", "§7per Rechtsklick bestuecken"));
        // Only the presence of this byte matters, because isSpawner tests with has and never reads
        // the value.
        meta.getPersistentDataContainer().set(spawner, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * The egg's mob id, or null for anything that is not a TheMob egg.
     */
    String mobId(ItemStack item) {
        // An item that has meta but no eggMob tag also yields null.
        if (item == null || !item.hasItemMeta()) return null;
        return item.getItemMeta().getPersistentDataContainer().get(eggMob, PersistentDataType.STRING);
    }

    /**
     * Display name and lore are not compared, so a renamed spawner item still counts as long as
     * its container holds the byte marker.
     */
    boolean isSpawner(ItemStack item) {
        return item != null && item.hasItemMeta()
                && item.getItemMeta().getPersistentDataContainer().has(spawner, PersistentDataType.BYTE);
    }
}
