/*
 * Drives one mode-named combat routine (guardian, ranged, berserker or any other name, which gets
 * only the shared melee path) for each boss, keeping per-boss State keyed by entity UUID. onEnter
 * fixes a home anchor in the boss's persistent data, records AI and awareness, then forces both
 * on. Each tick expires old arrows, pulls the boss home when it strays, keeps or reacquires a
 * target, applies mode movement, then runs a two-step attack: when the cooldown is over and the
 * target is close, a telegraphed wind-up records a release tick, and on that tick the blow lands.
 * onSuspend cancels the wind-up; onExit restores what onEnter changed.
 */
package org.syvovel.theMob.boss.behavior.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Vector;
import org.syvovel.theMob.TheMob;
import org.syvovel.theMob.boss.BossPhase;
import org.syvovel.theMob.boss.behavior.BossBehavior;
import org.syvovel.theMob.boss.behavior.BossTargets;
import org.syvovel.theMob.compat.BukkitTypes;
import org.syvovel.theMob.compat.Numbers;

/**
 * One bounded combat personality (guardian, ranged, berserker, ...) shared by every boss,
 * with a persistent home anchor, a leash and a wind-up before each attack.
 */
public final class TacticalBehavior implements BossBehavior {
    private final TheMob plugin;
    private final String mode;
    /**
     * arrows maps each launched arrow to the tick it is removed. due is the earliest tick a
     * wind-up may start. release is the tick a pending wind-up fires, 0 when none. attackAt is
     * where the melee strike is centered. ai and aware hold the values to restore on exit.
     */
    private static final class State {
        final Map<Arrow, Long> arrows = new HashMap<>();
        Location anchor;
        UUID target;
        long due, release;
        Location attackAt;
        boolean ai;
        boolean aware;
    }
    /**
     * A boss with no entry here, never entered or already exited, is ignored by tick and
     * onSuspend.
     */
    private final Map<UUID, State> states = new HashMap<>();

    public TacticalBehavior(TheMob plugin, String mode) { this.plugin = plugin; this.mode = mode; }
    @Override public String id() { return mode; }

    @Override public void onEnter(LivingEntity boss, BossPhase phase) {
        State state = new State();
        state.anchor = boss.getLocation().clone();
        PersistentDataContainer data = boss.getPersistentDataContainer();
        // The first entry saves the current coordinates; later entries overwrite the anchor with
        // the saved ones, so home stays where the boss first entered. Only x, y and z are stored;
        // the world comes from the current location.
        for (String axis : List.of("x", "y", "z")) {
            NamespacedKey key = new NamespacedKey(plugin, "boss_home_" + axis);
            Double value = data.get(key, PersistentDataType.DOUBLE);
            double coordinate = switch (axis) {
                case "x" -> state.anchor.getX();
                case "y" -> state.anchor.getY();
                default -> state.anchor.getZ();
            };
            if (value == null) data.set(key, PersistentDataType.DOUBLE, coordinate);
            else switch (axis) {
                case "x" -> state.anchor.setX(value);
                case "y" -> state.anchor.setY(value);
                default -> state.anchor.setZ(value);
            }
        }
        state.ai = boss.hasAI();
        state.aware = !(boss instanceof Mob mob) || mob.isAware();
        // The first wind-up cannot start until 40 ticks after entering.
        state.due = plugin.automation().tps().currentTick() + 40L;
        states.put(boss.getUniqueId(), state);
        boss.setAI(true);
        if (boss instanceof Mob mob) mob.setAware(true);
    }

    @Override public void onExit(LivingEntity boss, BossPhase phase) {
        State state = states.remove(boss.getUniqueId());
        if (state == null) return;
        state.arrows.keySet().forEach(Entity::remove);
        if (boss instanceof Mob mob) { mob.setTarget(null); mob.setAware(state.aware); }
        boss.setAI(state.ai);
    }

    @Override public void onSuspend(LivingEntity boss, BossPhase phase) {
        State state = states.get(boss.getUniqueId());
        if (state == null) return;
        state.arrows.keySet().forEach(Entity::remove);
        state.arrows.clear();
        // Drop any pending wind-up and restart the attack delay.
        state.release = 0L;
        state.due = plugin.automation().tps().currentTick() + 40L;
    }

    @Override public void tick(LivingEntity boss, BossPhase phase) {
        State state = states.get(boss.getUniqueId());
        if (state == null || phase == null || phase.cfg() == null) return;
        long now = plugin.automation().tps().currentTick();
        // An arrow goes once it is invalid or 120 ticks past launch, the deadline set when it is
        // fired.
        state.arrows.entrySet().removeIf(entry -> {
            if (!entry.getKey().isValid() || now >= entry.getValue()) { entry.getKey().remove(); return true; }
            return false;
        });
        var cfg = phase.cfg();
        Location at = boss.getLocation();
        // Guardians walk back once more than 12 blocks (144 squared) from home, dropping target
        // and wind-up. This runs before the leash check, so they return at 12 blocks even when the
        // leash is larger.
        if (mode.equals("guardian") && at.getWorld().equals(state.anchor.getWorld())
                && at.distanceSquared(state.anchor) > 144) {
            move(boss, state.anchor.toVector().subtract(at.toVector()), .25);
            if (boss instanceof Mob mob) mob.setTarget(null);
            state.release = 0L; return;
        }
        // Leash is clamped to 8..128 blocks, default 48; past it the boss forgets its target, but
        // is only pushed home when still in the anchor's world.
        double leash = Numbers.clamp(cfg.getDouble("behavior.leash-radius", 48), 8, 128);
        if (!at.getWorld().equals(state.anchor.getWorld()) || at.distanceSquared(state.anchor) > leash * leash) {
            state.release = 0L; state.target = null;
            if (boss instanceof Mob mob) mob.setTarget(null);
            if (at.getWorld().equals(state.anchor.getWorld())) move(boss, state.anchor.toVector().subtract(at.toVector()), .25);
            return;
        }
        LivingEntity target = BossTargets.combatResolve(state.target);
        double radius = Numbers.clamp(cfg.getDouble("behavior.range", 24), 4, 64);
        // The stored target is kept while valid, in the same world and inside range (clamped
        // 4..64, default 24); otherwise the nearest candidate is taken, possibly none.
        if (!BossTargets.combatValid(target) || target.getWorld() != at.getWorld()
                || target.getLocation().distanceSquared(at) > radius * radius)
            target = BossTargets.combatNearest(boss, radius);
        state.target = target == null ? null : target.getUniqueId();
        if (target == null) {
            state.release = 0L;
            if (boss instanceof Mob mob) mob.setTarget(null);
            return;
        }
        if (boss instanceof Mob mob && mob.getTarget() != target) mob.setTarget(target);
        Vector toTarget = target.getLocation().toVector().subtract(at.toVector());
        double distance = toTarget.lengthSquared();
        // Squared distances: ranged backs away inside 8 blocks (64); berserker lunges between 3
        // and 15 blocks (9, 225) only in the first 10 of every 40 ticks, e.g. ticks 80 to 89.
        if (mode.equals("ranged") && distance < 64) move(boss, toTarget.clone().multiply(-1), .22);
        else if (mode.equals("berserker") && distance > 9 && distance < 225 && now % 40 < 10) move(boss, toTarget, .45);
        // A due release waits while the boss is inactive and fires on its first active tick.
        if (state.release > 0) {
            if (now < state.release) return;
            // Hold the pending release while the boss is not active.
            if (!plugin.activity().active(boss)) return;
            double damage = Numbers.clamp(cfg.getDouble("behavior.attack-damage", 4), 0, 40);
            if (mode.equals("ranged")) {
                // Without line of sight, or with eyes nearly level and overlapping, the wind-up is
                // spent with no shot and the cooldown still applies.
                if (boss.hasLineOfSight(target)) {
                    Vector shot = target.getEyeLocation().toVector().subtract(boss.getEyeLocation().toVector());
                    if (shot.lengthSquared() > .001) {
                        Arrow arrow = boss.launchProjectile(Arrow.class, shot.normalize().multiply(1.5));
                        arrow.setDamage(damage);
                        arrow.getPersistentDataContainer().set(new NamespacedKey(plugin, "catalog_skill"),
                                PersistentDataType.BYTE, (byte) 1);
                        arrow.setPickupStatus(AbstractArrow.PickupStatus.DISALLOWED);
                        arrow.setPersistent(false);
                        state.arrows.put(arrow, now + 120);
                    }
                }
            } else {
            // Melee hits every valid target within 4 blocks (16 squared) of where the wind-up
            // began, not where the boss now stands, and in line of sight. Knockback is 0.8
            // horizontal for guardians, 0.45 otherwise, with 0.25 upward.
            for (LivingEntity victim : BossTargets.combatNearby(plugin, state.attackAt, 4.0)) {
                if (!BossTargets.combatValid(victim) || victim.getLocation().distanceSquared(state.attackAt) > 16
                        || !boss.hasLineOfSight(victim)) continue;
                victim.damage(damage, boss);
                Vector push = victim.getLocation().toVector().subtract(state.attackAt.toVector());
                if (push.lengthSquared() > .001)
                    victim.setVelocity(push.normalize().multiply(mode.equals("guardian") ? 0.8 : 0.45).setY(0.25));
            }
            }
            state.release = 0;
            // Cooldown is clamped to 40..1200 ticks, default 120, counted from the release.
            state.due = now + Numbers.clamp(cfg.getLong("behavior.cooldown-ticks", 120), 40, 1200);
            return;
        }
        // Non-ranged modes start a wind-up only with the target inside 6 blocks (36 squared).
        // Wind-up is clamped to 10..100 ticks, default 20.
        if (now < state.due || (!mode.equals("ranged") && distance > 36)) return;
        state.attackAt = boss.getLocation().clone();
        state.release = now + Numbers.clamp(cfg.getLong("behavior.windup-ticks", 20), 10, 100);
        boss.getWorld().spawnParticle(BukkitTypes.particle("SWEEP_ATTACK"), state.attackAt.clone().add(0, 1, 0), 6, 1.5, .1, 1.5, 0);
        boss.getWorld().playSound(at, Sound.ENTITY_IRON_GOLEM_ATTACK, .6F, .7F);
    }

    /**
     * Pushes the boss horizontally only, and not at all when the spot two steps ahead is blocked,
     * unsupported or in an unloaded chunk.
     */
    private void move(LivingEntity boss, Vector direction, double speed) {
        direction.setY(0);
        if (direction.lengthSquared() < .001) return;
        Location at = boss.getLocation();
        Vector velocity = direction.normalize().multiply(speed);
        // Sample two steps ahead: feet and head space must be open, with solid ground below.
        Location next = at.clone().add(velocity.clone().multiply(2));
        World world = next.getWorld();
        // Never load a chunk just to test the step.
        if (!world.isChunkLoaded(next.getBlockX() >> 4, next.getBlockZ() >> 4)) return;
        if (!next.getBlock().isPassable() || !next.clone().add(0, 1, 0).getBlock().isPassable()
                || next.clone().subtract(0, 1, 0).getBlock().isPassable()) return;
        // Upward speed is capped at 0.3 while the current fall speed is kept, so repeated pushes
        // cannot lift the boss.
        velocity.setY(Math.min(.3, boss.getVelocity().getY()));
        boss.setVelocity(velocity);
    }
}
