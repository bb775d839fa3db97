// Stand-in implementation of org.bukkit.entity.LivingEntity: health, attributes, effects and the damage/death path.
package standin.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Enemy;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Tameable;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import standin.world.StandInWorld;

public class StandInLivingEntity extends StandInEntity implements LivingEntity {
    private final Map<Attribute, StandInAttribute> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    protected double health;
    private double absorption;
    private int noDamageTicks, maxNoDamageTicks = 20;
    private Player killer;
    private boolean ai = true;
    protected boolean dead;

    public StandInLivingEntity(StandInWorld world, Location location, EntityType type) {
        super(world, location, type);
        for (Attribute a : Attribute.values()) if (hasByDefault(a)) registerAttribute(a);
        health = getMaxHealth();
    }

    private boolean hasByDefault(Attribute a) {
        boolean player = this instanceof Player, mob = this instanceof org.bukkit.entity.Mob;
        return switch (a) {
            case ATTACK_DAMAGE, ATTACK_KNOCKBACK -> player || this instanceof Enemy || switch (getType()) {
                case IRON_GOLEM, WOLF, POLAR_BEAR, BEE, PANDA, FOX, GOAT, DOLPHIN, CAT, OCELOT, AXOLOTL, LLAMA, TRADER_LLAMA -> true;
                default -> false; };
            case ATTACK_SPEED, LUCK, BLOCK_INTERACTION_RANGE, ENTITY_INTERACTION_RANGE, BLOCK_BREAK_SPEED, MINING_EFFICIENCY,
                 SNEAKING_SPEED, SUBMERGED_MINING_SPEED, SWEEPING_DAMAGE_RATIO -> player;
            case FOLLOW_RANGE -> mob;
            case TEMPT_RANGE -> this instanceof Animals;
            case FLYING_SPEED -> switch (getType()) { case PARROT, BEE, ALLAY, BAT -> true; default -> false; };
            case SPAWN_REINFORCEMENTS -> this instanceof org.bukkit.entity.Zombie;
            default -> true;
        };
    }

    private double defaultValue(Attribute a) {
        EntityType t = getType();
        return switch (a) {
            case MAX_HEALTH -> switch (t) {
                case SPIDER, SILVERFISH, ENDERMITE -> t == EntityType.SPIDER ? 16 : 8; case CAVE_SPIDER -> 12; case ENDERMAN, HOGLIN, ZOGLIN, WOLF -> 40;
                case IRON_GOLEM, RAVAGER -> 100; case WITHER -> 300; case ENDER_DRAGON -> 200; case WARDEN -> 500; case ELDER_GUARDIAN -> 80;
                case GUARDIAN, POLAR_BEAR -> 30; case WITCH -> 26; case GHAST, PIG, COW, MOOSHROOM, BEE, PHANTOM -> 10; case SHEEP -> 8;
                case CHICKEN, SLIME, MAGMA_CUBE -> 4; case BAT, RABBIT -> 6; case COD, SALMON, TROPICAL_FISH, PUFFERFISH -> 3; case TADPOLE -> 6;
                case VEX -> 14; case PIGLIN_BRUTE -> 50; case GIANT -> 100; case SHULKER -> 30; case BREEZE -> 30;
                default -> 20; };
            case MOVEMENT_SPEED -> switch (t) {
                case PLAYER -> 0.1; case ZOMBIE, HUSK, DROWNED, ZOMBIE_VILLAGER, ZOMBIFIED_PIGLIN -> 0.23; case SPIDER, CAVE_SPIDER, WOLF -> 0.3;
                case VILLAGER -> 0.5; case IRON_GOLEM, SKELETON, STRAY, WITHER_SKELETON, CREEPER, WITCH -> 0.25; case ENDERMAN -> 0.3;
                case WITHER -> 0.6; case ARMOR_STAND -> 0.7; default -> 0.25; };
            case ATTACK_DAMAGE -> switch (t) {
                case PLAYER -> 1; case ZOMBIE, HUSK, DROWNED, ZOMBIE_VILLAGER -> 3; case ENDERMAN -> 7; case IRON_GOLEM -> 15; case WITHER_SKELETON -> 8;
                case WOLF -> 4; case RAVAGER -> 12; case WARDEN -> 30; case PIGLIN_BRUTE -> 7; case VINDICATOR -> 5; case ZOMBIFIED_PIGLIN -> 5;
                case ENDER_DRAGON -> 10; case WITHER -> 2; default -> 2; };
            case FOLLOW_RANGE -> switch (t) { case ZOMBIE, HUSK, DROWNED, ZOMBIE_VILLAGER -> 35; case ENDERMAN -> 64; case WITHER -> 40; default -> 16; };
            case ATTACK_SPEED -> 4;
            case ARMOR -> switch (t) { case ZOMBIE, HUSK, DROWNED, ZOMBIE_VILLAGER, WITHER -> t == EntityType.WITHER ? 4 : 2; default -> 0; };
            case KNOCKBACK_RESISTANCE -> switch (t) { case IRON_GOLEM, RAVAGER, WARDEN, HOGLIN, ZOGLIN -> 1; default -> 0; };
            default -> a.defaultValue();
        };
    }

    // Attributable
    @Override public AttributeInstance getAttribute(Attribute attribute) {
        if (attribute == null) throw new IllegalArgumentException("attribute");
        return attributes.get(attribute);
    }
    public void registerAttribute(Attribute attribute) { attributes.computeIfAbsent(attribute, a -> new StandInAttribute(a, defaultValue(a))); }

    // Damageable
    public double getMaxHealth() { StandInAttribute max = attributes.get(Attribute.MAX_HEALTH); return max == null ? 20 : max.getValue(); }
    @Override public double getHealth() { return Math.min(health, getMaxHealth()); }
    @Override public void setHealth(double value) {
        if (value < 0 || value > getMaxHealth() || Double.isNaN(value))
            throw new IllegalArgumentException("Health value (" + value + ") must be between 0 and " + getMaxHealth());
        health = value;
        if (value == 0 && !dead && spawned && !removed) die();
    }
    @Override public void damage(double amount) { damage(amount, null); }
    @Override public void damage(double amount, Entity source) {
        if (dead || removed || !spawned) return;
        if (this instanceof Player p && (p.getGameMode() == org.bukkit.GameMode.CREATIVE || p.getGameMode() == org.bukkit.GameMode.SPECTATOR)) return;
        EntityDamageEvent event = source == null
                ? new EntityDamageEvent(this, EntityDamageEvent.DamageCause.CUSTOM, amount)
                : new EntityDamageByEntityEvent(source, this, source instanceof Projectile
                        ? EntityDamageEvent.DamageCause.PROJECTILE : EntityDamageEvent.DamageCause.ENTITY_ATTACK, amount);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled() || dead || removed) return;
        setLastDamageCause(event);
        Player attacker = playerBehind(source);
        if (attacker != null) killer = attacker;
        // The event's final damage is used as it stands. No armor, enchantment or resistance
        // reduction is applied here, as the server would apply.
        double finalDamage = Math.max(0, event.getFinalDamage());
        double absorbed = Math.min(absorption, finalDamage);
        absorption -= absorbed;
        // The no-damage ticks are set here but never checked, so hits in quick succession all land
        // in full. The server ignores a hit during that window unless it is stronger.
        noDamageTicks = maxNoDamageTicks;
        health = Math.max(0, getHealth() - (finalDamage - absorbed));
        if (health <= 0) die();
    }

    /** The player who caused damage through this source: itself, a projectile's shooter or a tamed animal's owner. */
    static Player playerBehind(Entity source) {
        if (source instanceof Player p) return p;
        if (source instanceof Projectile pr && pr.getShooter() instanceof Player p) return p;
        if (source instanceof Tameable t && t.isTamed() && t.getOwner() instanceof Player p) return p;
        return null;
    }

    /** Stand-in: the death path. EntityDeathEvent with an empty drop list; drops become items, then the entity is removed. */
    protected void die() {
        dead = true;
        health = 0;
        // The experience is a fixed amount here: 5 for enemies and 1 for animals, given only when
        // there is a player killer. On the server it varies by kind of mob and by chance.
        int exp = killer == null ? 0 : this instanceof Enemy ? 5 : this instanceof Animals ? 1 : 0;
        // The drop list starts empty because no loot table is rolled, unlike the server.
        EntityDeathEvent event = new EntityDeathEvent(this, new ArrayList<>(), exp);
        Bukkit.getPluginManager().callEvent(event);
        dropAll(event.getDrops(), event.getDroppedExp());
        // Removal is immediate here. On the server a dead mob stays for its death animation before
        // it is removed.
        remove();
    }

    protected void dropAll(List<ItemStack> drops, int exp) {
        Location at = getLocation();
        for (ItemStack drop : new ArrayList<>(drops))
            if (drop != null && !drop.getType().isAir() && drop.getAmount() > 0) world.dropItemNaturally(at, drop);
        if (exp > 0) world.spawn(at, org.bukkit.entity.ExperienceOrb.class, orb -> orb.setExperience(exp));
    }

    /** Stand-in: this entity hits the target with its attack damage (plus the held weapon's), through the target's damage path. */
    public void attack(Entity target) {
        if (!(target instanceof org.bukkit.entity.Damageable victim) || dead) return;
        AttributeInstance attack = getAttribute(Attribute.ATTACK_DAMAGE);
        double amount = (attack == null ? 1.0 : attack.getValue())
                + (this instanceof HumanEntity human ? weaponBonus(human.getInventory().getItem(EquipmentSlot.HAND)) : 0);
        victim.damage(amount, this);
    }

    static double weaponBonus(ItemStack item) {
        if (item == null) return 0;
        String n = item.getType().name();
        int tier = n.startsWith("WOODEN_") || n.startsWith("GOLDEN_") ? 0 : n.startsWith("STONE_") ? 1 : n.startsWith("IRON_") ? 2
                : n.startsWith("DIAMOND_") ? 3 : n.startsWith("NETHERITE_") ? 4 : -1;
        if (tier < 0) return n.equals("TRIDENT") ? 8 : n.equals("MACE") ? 5 : 0;
        if (n.endsWith("_SWORD")) return 3 + tier;
        if (n.endsWith("_AXE")) return tier == 0 ? 6 : tier == 4 ? 9 : 8;
        if (n.endsWith("_PICKAXE")) return 1 + tier;
        if (n.endsWith("_SHOVEL")) return 1.5 + tier;
        return 0;
    }

    @Override public void tick() {
        super.tick();
        if (noDamageTicks > 0) noDamageTicks--;
        effects.replaceAll((type, e) -> e.isInfinite() ? e : e.withDuration(e.getDuration() - 1));
        effects.values().removeIf(e -> !e.isInfinite() && e.getDuration() <= 0);
    }

    @Override public boolean isDead() { return dead || super.isDead(); }
    @Override public boolean isValid() { return !dead && super.isValid(); }

    // LivingEntity
    public double getEyeHeight() { return getHeight() * 0.85; }
    @Override public Location getEyeLocation() { Location l = getLocation(); l.setY(l.getY() + getEyeHeight()); return l; }
    @Override public boolean hasLineOfSight(Entity other) {
        if (other == null || other.getWorld() != getWorld()) return false;
        Location from = getEyeLocation();
        Location to = other instanceof LivingEntity l ? l.getEyeLocation() : other.getLocation();
        Vector step = to.toVector().subtract(from.toVector());
        double length = step.length();
        if (length > 128) return false;
        if (length < 1.0E-6) return true;
        // The line is only sampled every quarter block, and any solid block stops it. The server
        // traces exact collision shapes, so thin blocks and corners can give different answers.
        step.multiply(0.25 / length);
        Location at = from.clone();
        for (double d = 0; d < length; d += 0.25, at.add(step)) {
            Material m = world.getBlockAt(at.getBlockX(), at.getBlockY(), at.getBlockZ()).getType();
            if (m.isSolid()) return false;
        }
        return true;
    }
    @Override public Player getKiller() { return killer; }
    @Override public boolean addPotionEffect(PotionEffect effect) {
        PotionEffect old = effects.get(effect.getType());
        if (old == null || effect.getAmplifier() > old.getAmplifier()
                || effect.getAmplifier() == old.getAmplifier() && (effect.isInfinite() || !old.isInfinite() && effect.getDuration() > old.getDuration()))
            effects.put(effect.getType(), effect);
        return true;
    }
    @Override public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }
    @Override public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    @Override public void setAI(boolean ai) { this.ai = ai; }
    @Override public boolean hasAI() { return ai; }
    /**
     * Does nothing here, while the server plays the swing animation to those watching.
     */
    @Override public void swingMainHand() { }

    // ProjectileSource
    @Override public <T extends Projectile> T launchProjectile(Class<? extends T> projectile, Vector velocity) {
        Location at = getEyeLocation();
        T shot = projectile.cast(StandInEntities.create(world, at, StandInEntities.typeOf(projectile)));
        shot.setShooter(this);
        // With a null velocity the projectile is left without one here. The server launches it
        // along the shooter's facing.
        if (velocity != null) shot.setVelocity(velocity);
        world.addEntity((StandInEntity) shot, null);
        return shot;
    }
}
