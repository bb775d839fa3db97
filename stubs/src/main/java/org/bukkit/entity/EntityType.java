// Stand-in for the Bukkit API type org.bukkit.entity.EntityType (called members only).
package org.bukkit.entity;

import java.util.Locale;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public enum EntityType implements Keyed {
    ITEM(Item.class), EXPERIENCE_ORB(ExperienceOrb.class), ARROW(Arrow.class), SPECTRAL_ARROW(SpectralArrow.class),
    TRIDENT(Trident.class), SNOWBALL(Snowball.class), EGG(Projectile.class), ENDER_PEARL(Projectile.class),
    FIREBALL(Fireball.class), SMALL_FIREBALL(Fireball.class), DRAGON_FIREBALL(Fireball.class), WITHER_SKULL(Fireball.class),
    WIND_CHARGE(Fireball.class), BREEZE_WIND_CHARGE(Fireball.class), SHULKER_BULLET(Projectile.class), LLAMA_SPIT(Projectile.class),
    POTION(Projectile.class), EXPERIENCE_BOTTLE(Projectile.class), FIREWORK_ROCKET(Projectile.class), FISHING_BOBBER(Projectile.class),
    AREA_EFFECT_CLOUD(Entity.class), EYE_OF_ENDER(Entity.class), LEASH_KNOT(Entity.class), PAINTING(Entity.class),
    ITEM_FRAME(Entity.class), GLOW_ITEM_FRAME(Entity.class), TNT(Entity.class), FALLING_BLOCK(Entity.class),
    EVOKER_FANGS(Entity.class), MINECART(Entity.class), BOAT(Entity.class), END_CRYSTAL(Entity.class), LIGHTNING_BOLT(Entity.class),
    MARKER(Entity.class), INTERACTION(Entity.class), BLOCK_DISPLAY(BlockDisplay.class), ITEM_DISPLAY(ItemDisplay.class),
    TEXT_DISPLAY(TextDisplay.class), ARMOR_STAND(ArmorStand.class),
    ZOMBIE(Zombie.class), HUSK(Zombie.class), DROWNED(Zombie.class), ZOMBIE_VILLAGER(Zombie.class), ZOMBIFIED_PIGLIN(Zombie.class),
    GIANT(Monster.class), SKELETON(Skeleton.class), STRAY(Skeleton.class), WITHER_SKELETON(Skeleton.class), BOGGED(Skeleton.class),
    SPIDER(Spider.class), CAVE_SPIDER(CaveSpider.class), CREEPER(Creeper.class), ENDERMAN(Enderman.class), BLAZE(Blaze.class),
    WITCH(Witch.class), SILVERFISH(Monster.class), ENDERMITE(Monster.class), GUARDIAN(Monster.class), ELDER_GUARDIAN(Monster.class),
    VINDICATOR(Monster.class), EVOKER(Monster.class), PILLAGER(Monster.class), RAVAGER(Monster.class), ILLUSIONER(Monster.class),
    VEX(Monster.class), PIGLIN(Monster.class), PIGLIN_BRUTE(Monster.class), ZOGLIN(Monster.class), WARDEN(Monster.class),
    BREEZE(Monster.class), WITHER(Wither.class), SLIME(Slime.class), MAGMA_CUBE(MagmaCube.class), GHAST(Ghast.class),
    PHANTOM(Phantom.class), HOGLIN(Hoglin.class), SHULKER(Shulker.class), ENDER_DRAGON(EnderDragon.class),
    PIG(Animals.class), COW(Animals.class), SHEEP(Animals.class), CHICKEN(Animals.class), RABBIT(Animals.class),
    MOOSHROOM(Animals.class), GOAT(Animals.class), FOX(Animals.class), PANDA(Animals.class), POLAR_BEAR(Animals.class),
    TURTLE(Animals.class), BEE(Animals.class), STRIDER(Animals.class), FROG(Animals.class), SNIFFER(Animals.class),
    ARMADILLO(Animals.class), AXOLOTL(Animals.class), OCELOT(Animals.class), WOLF(Wolf.class), CAT(Tameable.class),
    PARROT(Tameable.class), HORSE(Tameable.class), DONKEY(Tameable.class), MULE(Tameable.class), LLAMA(Tameable.class),
    TRADER_LLAMA(Tameable.class), CAMEL(Tameable.class), SKELETON_HORSE(Tameable.class), ZOMBIE_HORSE(Tameable.class),
    SQUID(WaterMob.class), GLOW_SQUID(WaterMob.class), DOLPHIN(WaterMob.class), COD(WaterMob.class), SALMON(WaterMob.class),
    PUFFERFISH(WaterMob.class), TROPICAL_FISH(WaterMob.class), TADPOLE(WaterMob.class), BAT(Ambient.class),
    IRON_GOLEM(IronGolem.class), SNOW_GOLEM(Golem.class), VILLAGER(Villager.class), WANDERING_TRADER(Villager.class),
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
