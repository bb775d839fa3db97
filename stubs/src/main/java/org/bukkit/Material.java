// Stand-in for the Bukkit API type org.bukkit.Material (called members only).
package org.bukkit;

import java.util.Locale;

// Kinds: A air (item), a air, L liquid, S solid block, N non-solid block item, W non-item block, I item, E item stacking to 16, T unstackable item.
public enum Material implements Keyed {
    AIR('A'), CAVE_AIR('a'), VOID_AIR('a'), WATER('L'), LAVA('L'), STONE('S'), POLISHED_ANDESITE('S'), DEEPSLATE('S'),
    POLISHED_DEEPSLATE('S'), DEEPSLATE_BRICKS('S'), DEEPSLATE_TILES('S'), TUFF('S'), TUFF_BRICKS('S'), GRASS_BLOCK('S'),
    DIRT('S'), DARK_OAK_PLANKS('S'), OAK_LOG('S'), SPRUCE_LOG('S'), DARK_OAK_LOG('S'), STRIPPED_DARK_OAK_LOG('S'),
    OAK_LEAVES('S'), REDSTONE_BLOCK('S'), LIME_CONCRETE('S'), RED_CONCRETE('S'), BRICKS('S'), BOOKSHELF('S'), OBSIDIAN('S'),
    CRYING_OBSIDIAN('S'), SPAWNER('S'), TRIAL_SPAWNER('S'), VAULT('S'), CHEST('S'), TRAPPED_CHEST('S'), ENDER_CHEST('S'),
    BARREL('S'), FURNACE('S'), BLAST_FURNACE('S'), SMOKER('S'), ENCHANTING_TABLE('S'), ANVIL('S'), BEACON('S'), CACTUS('S'),
    CARVED_PUMPKIN('S'), MAGMA_BLOCK('S'), BLACKSTONE('S'), POLISHED_BLACKSTONE_BRICKS('S'),
    CHISELED_POLISHED_BLACKSTONE('S'), END_STONE_BRICKS('S'), STONE_BRICKS('S'), MOSSY_STONE_BRICKS('S'),
    CHISELED_STONE_BRICKS('S'), SEA_LANTERN('S'), TNT('S'), BARRIER('S'), DISPENSER('S'), DROPPER('S'), HOPPER('S'),
    PISTON('S'), TARGET('S'), STONE_BRICK_STAIRS('S'), STONE_BRICK_WALL('S'), IRON_BARS('S'), OAK_DOOR('S'), CAMPFIRE('S'),
    SOUL_CAMPFIRE('S'), LANTERN('S'), SOUL_LANTERN('S'), CHAIN('S'), BREWING_STAND('S'), DECORATED_POT('S'),
    SHULKER_BOX('S'), WITHER_SKELETON_SKULL('S'), ZOMBIE_HEAD('S'), PLAYER_HEAD('S'), CRAFTER('S'), REPEATER('S'),
    COMPARATOR('S'), REDSTONE_TORCH('N'), OAK_SIGN('N'), LIGHT('N'), FIRE('W'), SOUL_FIRE('W'), BUBBLE_COLUMN('W'),
    NETHER_PORTAL('W'), END_PORTAL('W'), END_GATEWAY('W'), PLAYER_WALL_HEAD('W'), EMERALD('I'), REDSTONE('I'),
    AMETHYST_SHARD('I'), PAPER('I'), BOOK('I'), STRING('I'), BONE('I'), ARROW('I'), SPECTRAL_ARROW('I'), BLAZE_ROD('I'),
    BLAZE_POWDER('I'), ROTTEN_FLESH('I'), EXPERIENCE_BOTTLE('I'), GOLDEN_APPLE('I'), CHICKEN('I'), COD('I'), SALMON('I'),
    FIREWORK_ROCKET('I'), MAP('I'), COMPASS('I'), CLOCK('I'), LIME_DYE('I'), GRAY_DYE('I'), RED_DYE('I'), ITEM_FRAME('I'),
    GLOW_ITEM_FRAME('I'), PAINTING('I'), END_CRYSTAL('I'), ZOMBIE_SPAWN_EGG('I'), EGG('E'), ENDER_PEARL('E'), SNOWBALL('E'),
    BUCKET('E'), ARMOR_STAND('E'), WRITABLE_BOOK('T'), ENCHANTED_BOOK('T'), POTION('T'), ELYTRA('T'), TRIDENT('T'),
    BOW('T'), MACE('T'), TURTLE_HELMET('T'), MINECART('T'), IRON_SWORD('T'), DIAMOND_SWORD('T'), DIAMOND_PICKAXE('T'),
    IRON_HELMET('T'), IRON_CHESTPLATE('T'), IRON_LEGGINGS('T'), IRON_BOOTS('T'), GOLDEN_HELMET('T'), DIAMOND_HELMET('T'),
    DIAMOND_CHESTPLATE('T'), DIAMOND_LEGGINGS('T'), DIAMOND_BOOTS('T'), SHIELD('T'), CROSSBOW('T'), FISHING_ROD('T'),
    IRON_AXE('T'), DIAMOND_AXE('T'), GOLDEN_SWORD('T'), NETHERITE_SWORD('T'), LEATHER_BOOTS('T'), GOLDEN_BOOTS('T'),
    CHAINMAIL_CHESTPLATE('T'), NETHERITE_CHESTPLATE('T');

    private final char kind;

    Material(char kind) { this.kind = kind; }

    public boolean isAir() { return kind == 'A' || kind == 'a'; }
    public boolean isBlock() { return "AaLSNW".indexOf(kind) >= 0; }
    public boolean isItem() { return "ASNIET".indexOf(kind) >= 0; }
    public boolean isSolid() { return kind == 'S'; }
    public int getMaxStackSize() { return kind == 'T' ? 1 : kind == 'E' || name().endsWith("SIGN") || name().endsWith("BANNER") ? 16 : 64; }
    @Override public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }

    public static Material getMaterial(String name) {
        try { return name == null ? null : valueOf(name); } catch (IllegalArgumentException e) { return null; }
    }
    public static Material matchMaterial(String name) {
        // Unlike Bukkit, a null name gives null here, whereas Bukkit throws
        // IllegalArgumentException. This stub also trims and lower-cases before removing the
        // minecraft: prefix, so " MINECRAFT:stone" matches here but not in Bukkit. It also keeps
        // non-word characters, which Bukkit strips, so "stone!" gives null here and STONE in
        // Bukkit.
        if (name == null) return null;
        String filtered = name.trim().toLowerCase(Locale.ROOT);
        if (filtered.startsWith("minecraft:")) filtered = filtered.substring(10);
        return getMaterial(filtered.replaceAll("\\s+", "_").toUpperCase(Locale.ROOT));
    }
}
