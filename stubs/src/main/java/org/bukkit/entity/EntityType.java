// Stand-in for the Bukkit API type org.bukkit.entity.EntityType (called members only).
package org.bukkit.entity;

import java.util.Locale;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public enum EntityType implements Keyed {
    /**
     * Many Bukkit constants are absent, and getEntityClass often gives a broader type than Bukkit,
     * such as Arrow for TRIDENT and Zombie for HUSK, where Bukkit returns Trident and Husk.
     */
    ITEM(Item.class), EXPERIENCE_ORB(ExperienceOrb.class), ARROW(Arrow.class), SPECTRAL_ARROW(Arrow.class),
    TRIDENT(Arrow.class), SNOWBALL(Projectile.class), EGG(Projectile.class), ENDER_PEARL(Projectile.class),
    FIREBALL(Projectile.class), SMALL_FIREBALL(Projectile.class), DRAGON_FIREBALL(Projectile.class), WITHER_SKULL(Projectile.class),
    WIND_CHARGE(Projectile.class), BREEZE_WIND_CHARGE(Projectile.class), SHULKER_BULLET(Projectile.class), LLAMA_SPIT(Projectile.class),
    POTION(Projectile.class), EXPERIENCE_BOTTLE(Projectile.class), FIREWORK_ROCKET(Projectile.class), FISHING_BOBBER(Projectile.class),
    AREA_EFFECT_CLOUD(Entity.class), EYE_OF_ENDER(Entity.class), LEASH_KNOT(Entity.class), PAINTING(Entity.class),
    ITEM_FRAME(Entity.class), GLOW_ITEM_FRAME(Entity.class), TNT(Entity.class), FALLING_BLOCK(Entity.class),
    EVOKER_FANGS(Entity.class), MINECART(Entity.class), BOAT(Entity.class), END_CRYSTAL(Entity.class), LIGHTNING_BOLT(Entity.class),
    MARKER(Entity.class), INTERACTION(Entity.class), BLOCK_DISPLAY(Display.class), ITEM_DISPLAY(ItemDisplay.class),
    TEXT_DISPLAY(TextDisplay.class), ARMOR_STAND(LivingEntity.class),
    ZOMBIE(Zombie.class), HUSK(Zombie.class), DROWNED(Zombie.class), ZOMBIE_VILLAGER(Zombie.class), ZOMBIFIED_PIGLIN(Zombie.class),
    GIANT(Monster.class), SKELETON(Monster.class), STRAY(Monster.class), WITHER_SKELETON(Monster.class), BOGGED(Monster.class),
    SPIDER(Monster.class), CAVE_SPIDER(Monster.class), CREEPER(Monster.class), ENDERMAN(Monster.class), BLAZE(Monster.class),
    WITCH(Monster.class), SILVERFISH(Monster.class), ENDERMITE(Monster.class), GUARDIAN(Monster.class), ELDER_GUARDIAN(Monster.class),
    VINDICATOR(Monster.class), EVOKER(Monster.class), PILLAGER(Monster.class), RAVAGER(Monster.class), ILLUSIONER(Monster.class),
    VEX(Monster.class), PIGLIN(Monster.class), PIGLIN_BRUTE(Monster.class), ZOGLIN(Monster.class), WARDEN(Monster.class),
    BREEZE(Monster.class), WITHER(Monster.class), SLIME(Monster.class), MAGMA_CUBE(Monster.class), GHAST(Monster.class),
    PHANTOM(Monster.class), HOGLIN(Hoglin.class), SHULKER(Monster.class), ENDER_DRAGON(Monster.class),
    PIG(Animals.class), COW(Animals.class), SHEEP(Animals.class), CHICKEN(Animals.class), RABBIT(Animals.class),
    MOOSHROOM(Animals.class), GOAT(Animals.class), FOX(Animals.class), PANDA(Animals.class), POLAR_BEAR(Animals.class),
    TURTLE(Animals.class), BEE(Animals.class), STRIDER(Animals.class), FROG(Animals.class), SNIFFER(Animals.class),
    ARMADILLO(Animals.class), AXOLOTL(Animals.class), OCELOT(Animals.class), WOLF(Tameable.class), CAT(Tameable.class),
    PARROT(Tameable.class), HORSE(Tameable.class), DONKEY(Tameable.class), MULE(Tameable.class), LLAMA(Tameable.class),
    TRADER_LLAMA(Tameable.class), CAMEL(Tameable.class), SKELETON_HORSE(Tameable.class), ZOMBIE_HORSE(Tameable.class),
    SQUID(Creature.class), GLOW_SQUID(Creature.class), DOLPHIN(Creature.class), COD(Creature.class), SALMON(Creature.class),
    PUFFERFISH(Creature.class), TROPICAL_FISH(Creature.class), TADPOLE(Creature.class), BAT(Creature.class),
    IRON_GOLEM(Creature.class), SNOW_GOLEM(Creature.class), VILLAGER(Creature.class), WANDERING_TRADER(Creature.class),
    ALLAY(Creature.class), PLAYER(Player.class), UNKNOWN(null);

    private final Class<? extends Entity> clazz;

    EntityType(Class<? extends Entity> clazz) { this.clazz = clazz; }

    public Class<? extends Entity> getEntityClass() { return clazz; }
    public boolean isAlive() { return clazz != null && LivingEntity.class.isAssignableFrom(clazz); }
    public boolean isSpawnable() { return clazz != null && this != PLAYER && this != FISHING_BOBBER; }
    @Override public NamespacedKey getKey() {
        if (this == UNKNOWN) throw new IllegalArgumentException("EntityType.UNKNOWN has no key");
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}
