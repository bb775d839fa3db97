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
        if (c == Monster.class) return new Kinds.MonsterImpl(w, l, t);
        if (c == Hoglin.class) return new Kinds.HoglinImpl(w, l, t);
        if (c == Animals.class) return new Kinds.AnimalImpl(w, l, t);
        if (c == Tameable.class) return new Kinds.TameableImpl(w, l, t);
        if (c == Creature.class) return new Kinds.CreatureImpl(w, l, t);
        if (c == Arrow.class) return new Kinds.ArrowImpl(w, l, t);
        if (c == Projectile.class) return new StandInProjectile(w, l, t);
        if (c == Item.class) return new StandInItem(w, l, t);
        if (c == ExperienceOrb.class) return new StandInExperienceOrb(w, l, t);
        if (c == TextDisplay.class) return new StandInDisplay.Text(w, l, t);
        if (c == ItemDisplay.class) return new StandInDisplay.Item(w, l, t);
        if (c == Display.class) return new StandInDisplay(w, l, t);
        if (c == LivingEntity.class) return new StandInLivingEntity(w, l, t);
        // Every type not matched above becomes a plain entity implementing only Entity, so casts
        // to a specific interface such as Villager fail, unlike the entities that Bukkit spawns.
        return new StandInEntity(w, l, t);
    }
}
