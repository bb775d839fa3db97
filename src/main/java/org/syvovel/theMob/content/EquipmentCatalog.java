/*
 * Builds a fixed set of rare and epic equipment items from equipment.yml and rolls them, along
 * with essence shards, as mob loot. The constructor expands each piece into ten variants, rare and
 * epic at one to five stars, and stores them by lower-case id. Only pieces whose rare one-star and
 * epic five-star variants both built are offered to roll(). Loot chances come from catalog.yml
 * settings, which are read once at construction, so edits take effect only in a new instance.
 */
package org.syvovel.theMob.content;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.random.RandomGenerator;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.syvovel.theMob.TheMob;
import org.syvovel.theMob.compat.Numbers;
import org.syvovel.theMob.item.ItemBuilderFromConfig;
import org.syvovel.theMob.item.ItemLoreRenderer;

public final class EquipmentCatalog {
    private final TheMob plugin;
    private final FileConfiguration settings;
    /**
     * Insertion-ordered templates keyed by lower-case id; callers only ever receive clones.
     */
    private final Map<String, ItemStack> items = new LinkedHashMap<>();
    /**
     * Piece names eligible for roll(), in the order equipment.yml lists them.
     */
    private final List<String> pieces = new ArrayList<>();

    public EquipmentCatalog(TheMob plugin) {
        this.plugin = plugin;
        this.settings = MobCatalog.settings(plugin);
        File file = new File(plugin.getDataFolder(), "equipment.yml");
        if (!file.exists()) {
            // The bundled default is copied only when no file exists, so an edited file is never
            // overwritten.
            plugin.saveResource("equipment.yml", false);
        }
        YamlConfiguration configuration = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection source = configuration.getConfigurationSection("pieces");
        if (source == null) {
            return;
        }
        ItemBuilderFromConfig builder = new ItemBuilderFromConfig(plugin);
        ItemLoreRenderer renderer = new ItemLoreRenderer();
        for (String piece : source.getKeys(false)) {
            ConfigurationSection data = source.getConfigurationSection(piece);
            if (data == null) {
                continue;
            }
            for (String rarity : List.of("rare", "epic")) {
                for (int stars = 1; stars <= 5; stars++) {
                    // Ids take the form rarity_piece_stars in lower case, e.g. "epic_helmet_3".
                    // Roll rebuilds the same string and item() lowercases it to look items up.
                    String id = (rarity + "_" + piece + "_" + stars).toLowerCase(Locale.ROOT);
                    // A rarity-specific material such as epic-material wins over the shared
                    // material, which itself defaults to IRON_SWORD.
                    String material = data.getString(rarity + "-material",
                            data.getString("material", "IRON_SWORD"));
                    String enchant = data.getString("enchant", "unbreaking");
                    // Epic adds one level before the max-enchant cap: epic 5 stars gives 6, capped
                    // to 5 by default; rare 2 stars gives 2.
                    int enchantLevel = Math.min(stars + (rarity.equals("epic") ? 1 : 0),
                            data.getInt("max-enchant", 5));
                    HashMap<String, Object> definition = new HashMap<>();
                    definition.put("material", material);
                    definition.put("name", (rarity.equals("epic") ? "&5Epic " : "&9Rare ")
                            + data.getString("name", MobCatalog.title(piece)) + " &6"
                            + "★".repeat(stars));
                    definition.put("lore", List.of("&7TheMob Ausruestung",
                            "&7Seltenheit: " + rarity.toUpperCase(Locale.ROOT),
                            "&7Sterne: &6" + stars + "/5"));
                    LinkedHashMap<String, Integer> enchants = new LinkedHashMap<>();
                    enchants.put(enchant, enchantLevel);
                    // If the main enchant is already unbreaking its level is kept; otherwise
                    // unbreaking is 1 + stars/2 capped at 3, so 1, 2, 2, 3, 3 for stars 1 to 5.
                    enchants.putIfAbsent("unbreaking", Math.min(3, 1 + stars / 2));
                    definition.put("enchants", enchants);
                    // Stat bonus rounded to two decimals.
                    double amount = Math.round(stars * (rarity.equals("epic") ? 0.85 : 0.5) * 100) / 100.0;
                    definition.put("stats", Map.of(data.getString("stat", "defense"), amount));
                    // A null result means the definition could not be built, so that id is simply
                    // absent from items.
                    ItemStack item = builder.build(definition);
                    if (item != null) {
                        ItemMeta meta = item.getItemMeta();
                        // catalog_item and themob_item_id carry the same id, followed by rarity in
                        // upper case and the star count.
                        meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "catalog_item"),
                                PersistentDataType.STRING, id);
                        meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "themob_item_id"),
                                PersistentDataType.STRING, id);
                        meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "rarity"),
                                PersistentDataType.STRING, rarity.toUpperCase(Locale.ROOT));
                        meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "stars"),
                                PersistentDataType.INTEGER, stars);
                        item.setItemMeta(meta);
                        // Lore is rendered after the tags are written, so the renderer sees the
                        // final metadata.
                        renderer.apply(item);
                        items.put(id, item);
                    }
                }
            }
            // Only the two extreme variants are checked before the piece is offered to roll().
            if (item("rare_" + piece + "_1") != null && item("epic_" + piece + "_5") != null) {
                pieces.add(piece);
            }
        }
    }

    public Set<String> ids() {
        // Read-only view backed by the live key set.
        return Collections.unmodifiableSet(items.keySet());
    }

    public ItemStack item(String id) {
        ItemStack stack = items.get(id.toLowerCase(Locale.ROOT));
        // Returns a clone so callers can change the stack without altering the stored template.
        return stack == null ? null : stack.clone();
    }

    /**
     * The order in which random values are drawn is fixed: equipment chance, rarity, piece index,
     * then essence chance. A seeded generator therefore reproduces the same drops.
     */
    public List<ItemStack> roll(LivingEntity entity, int level, boolean boss, RandomGenerator random) {
        if (!settings.getBoolean("loot.enabled", true)) {
            return List.of();
        }
        // With require-player-kill on, nothing drops unless there is a killer and neither the
        // killer nor the dead entity counts as an NPC.
        if (settings.getBoolean("loot.require-player-kill", true)
                && (entity.getKiller() == null
                || plugin.integrations().isNpc(entity.getKiller())
                || plugin.integrations().isNpc(entity))) {
            return List.of();
        }
        // The level is held to 1..5, which keeps star counts within the ids built above.
        level = Numbers.clamp(level, 1, 5);
        ArrayList<ItemStack> drops = new ArrayList<>();
        // For a non-boss, the chance grows by level: at level 3 it is 0.04 + 2 × 0.02 = 0.08.
        // Bosses use a flat 1.0 by default.
        double equipmentChance = boss
                ? settings.getDouble("loot.boss-equipment-chance", 1.0)
                : settings.getDouble("loot.equipment-chance", 0.04)
                + (level - 1) * settings.getDouble("loot.equipment-chance-per-level", 0.02);
        if (!pieces.isEmpty() && random.nextDouble() < Numbers.clamp(equipmentChance, 0.0, 1.0)) {
            // At level 3 a non-boss has 0.08 + 2 × 0.035 = 0.15 epic chance; a boss has 0.6.
            double epicChance = boss
                    ? settings.getDouble("loot.boss-epic-chance", 0.6)
                    : settings.getDouble("loot.epic-chance", 0.08)
                    + (level - 1) * settings.getDouble("loot.epic-chance-per-level", 0.035);
            String rarity = random.nextDouble() < Numbers.clamp(epicChance, 0.0, 1.0) ? "epic" : "rare";
            // A boss drops exactly its level in stars, while others draw uniformly from 1..level,
            // so level 1 always gives 1 star.
            int stars = boss ? level : 1 + random.nextInt(level);
            drops.add(item(rarity + "_" + pieces.get(random.nextInt(pieces.size())) + "_" + stars));
        }
        // A boss always drops essence; other mobs drop it with essence-chance, which defaults to
        // 0.5.
        if (boss || random.nextDouble() < Numbers.clamp(settings.getDouble("loot.essence-chance", 0.5), 0.0, 1.0)) {
            ItemStack essence = new ItemStack(Material.AMETHYST_SHARD,
                    boss ? 2 + level : 1 + (level - 1) / 2);
            ItemMeta meta = essence.getItemMeta();
            // The entity type name, e.g. "zombie", becomes both the display name "Zombie-Essenz"
            // and the essence tag value.
            String type = entity.getType().name().toLowerCase(Locale.ROOT);
            meta.setDisplayName(ChatColor.LIGHT_PURPLE + MobCatalog.title(type) + "-Essenz");
            meta.setLore(List.of(ChatColor.GRAY + "Beute von Level " + level,
                    ChatColor.DARK_GRAY + "TheMob Sammelmaterial"));
            meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "essence"),
                    PersistentDataType.STRING, type);
            meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "level"),
                    PersistentDataType.INTEGER, level);
            essence.setItemMeta(meta);
            drops.add(essence);
        }
        // An immutable copy is returned; the list is empty when neither roll succeeds.
        return List.copyOf(drops);
    }
}
