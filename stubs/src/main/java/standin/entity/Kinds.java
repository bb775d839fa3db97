// Stand-in implementations of the specific org.bukkit.entity interfaces (one small class per kind).
package standin.entity;

import org.bukkit.Location;
import org.bukkit.entity.*;
import standin.world.StandInWorld;

final class Kinds {
    private Kinds() { }

    static final class MonsterImpl extends StandInMob implements Monster { MonsterImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static final class ZombieImpl extends StandInMob implements Zombie { ZombieImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static final class HoglinImpl extends StandInMob implements Hoglin { HoglinImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static final class AnimalImpl extends StandInMob implements Animals { AnimalImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static final class TameableImpl extends StandInMob implements Tameable { TameableImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static final class CreatureImpl extends StandInMob implements Creature { CreatureImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static final class ArrowImpl extends StandInProjectile implements Arrow { ArrowImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
}
