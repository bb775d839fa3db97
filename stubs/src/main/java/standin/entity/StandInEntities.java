// Stand-in helper: creates the in-memory implementation for an org.bukkit.entity.EntityType.
package standin.entity;

import org.bukkit.Location;
import org.bukkit.entity.*;
import standin.world.StandInWorld;

public final class StandInEntities {
    private StandInEntities() { }

    /** The entity type spawned for an API class (World#spawn, launchProjectile). */
    public static EntityType typeOf(Class<?> clazz) {
        for (EntityType type : EntityType.values()) if (type.getEntityClass() == clazz && type.isSpawnable()) return type;
        if (clazz == AbstractArrow.class) return EntityType.ARROW;
        throw new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName());
    }

    /** A new, not yet added entity of the type at the location. */
    public static StandInEntity create(StandInWorld w, Location l, EntityType t) {
        if (t == EntityType.PLAYER || !t.isSpawnable()) throw new IllegalArgumentException("Cannot spawn entity type " + t);
        Class<? extends Entity> c = t.getEntityClass();
        if (c == Zombie.class) return new Kinds.ZombieImpl(w, l, t);
        if (c == Skeleton.class) return new Kinds.SkeletonImpl(w, l, t);
        if (c == Spider.class) return new Kinds.SpiderImpl(w, l, t);
        if (c == CaveSpider.class) return new Kinds.CaveSpiderImpl(w, l, t);
        if (c == Creeper.class) return new Kinds.CreeperImpl(w, l, t);
        if (c == Enderman.class) return new Kinds.EndermanImpl(w, l, t);
        if (c == Blaze.class) return new Kinds.BlazeImpl(w, l, t);
        if (c == Witch.class) return new Kinds.WitchImpl(w, l, t);
        if (c == Wither.class) return new Kinds.WitherImpl(w, l, t);
        if (c == Monster.class) return new Kinds.MonsterImpl(w, l, t);
        if (c == Slime.class) return new Kinds.SlimeImpl(w, l, t);
        if (c == MagmaCube.class) return new Kinds.MagmaCubeImpl(w, l, t);
        if (c == Ghast.class) return new Kinds.GhastImpl(w, l, t);
        if (c == Phantom.class) return new Kinds.PhantomImpl(w, l, t);
        if (c == Hoglin.class) return new Kinds.HoglinImpl(w, l, t);
        if (c == Shulker.class) return new Kinds.ShulkerImpl(w, l, t);
        if (c == EnderDragon.class) return new Kinds.EnderDragonImpl(w, l, t);
        if (c == Animals.class) return new Kinds.AnimalImpl(w, l, t);
        if (c == Wolf.class) return new Kinds.WolfImpl(w, l, t);
        if (c == Tameable.class) return new Kinds.TameableImpl(w, l, t);
        if (c == WaterMob.class) return new Kinds.WaterMobImpl(w, l, t);
        if (c == Ambient.class) return new Kinds.AmbientImpl(w, l, t);
        if (c == IronGolem.class) return new Kinds.IronGolemImpl(w, l, t);
        if (c == Golem.class) return new Kinds.GolemImpl(w, l, t);
        if (c == Villager.class) return new Kinds.VillagerImpl(w, l, t);
        if (c == Creature.class) return new Kinds.CreatureImpl(w, l, t);
        if (c == ArmorStand.class) return new Kinds.ArmorStandImpl(w, l, t);
        if (c == Arrow.class) return new Kinds.ArrowImpl(w, l, t);
        if (c == SpectralArrow.class) return new Kinds.SpectralArrowImpl(w, l, t);
        if (c == Trident.class) return new Kinds.TridentImpl(w, l, t);
        if (c == Snowball.class) return new Kinds.SnowballImpl(w, l, t);
        if (c == Fireball.class) return new Kinds.FireballImpl(w, l, t);
        if (c == Projectile.class) return new StandInProjectile(w, l, t);
        if (c == Item.class) return new StandInItem(w, l, t);
        if (c == ExperienceOrb.class) return new StandInExperienceOrb(w, l, t);
        if (c == TextDisplay.class) return new StandInDisplay.Text(w, l, t);
        if (c == ItemDisplay.class) return new StandInDisplay.Item(w, l, t);
        if (c == BlockDisplay.class) return new StandInDisplay.Block(w, l, t);
        return new StandInEntity(w, l, t);
    }
}
