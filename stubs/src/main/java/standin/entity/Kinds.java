// Stand-in implementations of the specific org.bukkit.entity interfaces (one small class per kind).
package standin.entity;

import org.bukkit.Location;
import org.bukkit.entity.*;
import standin.world.StandInWorld;

final class Kinds {
    private Kinds() { }

    static class MonsterImpl extends StandInMob implements Monster { MonsterImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static final class ZombieImpl extends StandInMob implements Zombie { ZombieImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static final class SkeletonImpl extends MonsterImpl implements Skeleton { SkeletonImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static final class SpiderImpl extends MonsterImpl implements Spider { SpiderImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static final class CaveSpiderImpl extends MonsterImpl implements CaveSpider { CaveSpiderImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static final class CreeperImpl extends MonsterImpl implements Creeper { CreeperImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static final class EndermanImpl extends MonsterImpl implements Enderman { EndermanImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static final class BlazeImpl extends MonsterImpl implements Blaze { BlazeImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static final class WitchImpl extends MonsterImpl implements Witch { WitchImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static final class WitherImpl extends MonsterImpl implements Wither { WitherImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static class SlimeImpl extends StandInMob implements Slime { SlimeImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static final class MagmaCubeImpl extends SlimeImpl implements MagmaCube { MagmaCubeImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static final class GhastImpl extends StandInMob implements Ghast { GhastImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static final class PhantomImpl extends StandInMob implements Phantom { PhantomImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static final class HoglinImpl extends StandInMob implements Hoglin { HoglinImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static final class ShulkerImpl extends StandInMob implements Shulker { ShulkerImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static final class EnderDragonImpl extends StandInMob implements EnderDragon { EnderDragonImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static final class AnimalImpl extends StandInMob implements Animals { AnimalImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static class TameableImpl extends StandInMob implements Tameable { TameableImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static final class WolfImpl extends TameableImpl implements Wolf { WolfImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static final class WaterMobImpl extends StandInMob implements WaterMob { WaterMobImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static final class AmbientImpl extends StandInMob implements Ambient { AmbientImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static class GolemImpl extends StandInMob implements Golem { GolemImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static final class IronGolemImpl extends GolemImpl implements IronGolem { IronGolemImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static final class VillagerImpl extends StandInMob implements Villager { VillagerImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static final class CreatureImpl extends StandInMob implements Creature { CreatureImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static final class ArmorStandImpl extends StandInLivingEntity implements ArmorStand { ArmorStandImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static final class ArrowImpl extends StandInProjectile implements Arrow { ArrowImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static final class SpectralArrowImpl extends StandInProjectile implements SpectralArrow { SpectralArrowImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static final class TridentImpl extends StandInProjectile implements Trident { TridentImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static final class SnowballImpl extends StandInProjectile implements Snowball { SnowballImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
    static final class FireballImpl extends StandInProjectile implements Fireball { FireballImpl(StandInWorld w, Location l, EntityType t) { super(w, l, t); } }
}
