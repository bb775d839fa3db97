/*
 * Runs a zombie boss as a per-tick state machine: onEnter builds a State from the phase config and
 * the stored home, tick picks a target and advances the current Motion, and tickMovement steps
 * lunging or retreating bosses between regular ticks through the shared moving map. An attack
 * first telegraphs during a windup, then release either cleaves at once or starts a lunge or a
 * ground wave, and finished attacks end in recover, which sets the cooldown before the next one.
 * Scripted damage goes through victim.damage while two event handlers cancel the boss's native
 * melee and capture the resulting event, so hit can decide on knockback. Actions check live(), so
 * a replaced State or an inactive boss stops acting, and tick does nothing for a boss until
 * onEnter has created its State.
 */
package org.syvovel.theMob.boss.behavior.core;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Vector;
import org.syvovel.theMob.TheMob;
import org.syvovel.theMob.boss.BossPhase;
import org.syvovel.theMob.boss.behavior.BossBehavior;
import org.syvovel.theMob.boss.behavior.BossTargets;
import org.syvovel.theMob.compat.BukkitTypes;
import org.syvovel.theMob.compat.Numbers;
import org.syvovel.theMob.core.CosmeticEntities;

/**
 * Zombie king boss behavior: telegraphed cleave, lunge and stomp attacks chosen
 * by stage, with per-boss target and motion state, and all movement held within
 * a leash around the boss's home.
 */
public final class ZombieKingBehavior implements BossBehavior, Listener {
    /**
     * Set on the boss in onEnter and removed in onExit.
     */
    public static final String METADATA = "themob_zombie_king";

    /**
     * Read from behavior.zombie-stage; selects the attack table in choose() and turns DESPERATE
     * attacks into a retreat.
     */
    private enum Stage {ROYAL, HUNT, FRENZY, DESPERATE}

    /**
     * IDLE waits for the cooldown and picks an attack, WINDUP holds still, LUNGE and RETREAT step
     * every 2 ticks through moving, WAVE grows a ring, and RECOVER waits for until.
     */
    private enum Motion {IDLE, WINDUP, LUNGE, WAVE, RECOVER, RETREAT}

    /**
     * Lower-cased names also form the skill toggles, such as bosses.zombie-stomp.
     */
    private enum Attack {CLEAVE, LUNGE, STOMP}

    private final TheMob plugin;
    /**
     * Keyed by boss UUID; live() compares the stored State by identity, so a State created by a
     * later onEnter invalidates any older one still held in moving.
     */
    private final Map<UUID, State> states = new HashMap<>();
    /**
     * Bosses currently lunging or retreating, stepped by tickMovement() between
     * the regular ticks.
     */
    private final Map<UUID, State> moving = new HashMap<>();

    public ZombieKingBehavior(TheMob plugin) {
        this.plugin = plugin;
    }

    @Override
    public String id() {
        return "zombie_king";
    }

    /**
     * Saves the boss's previous AI and awareness for onExit, forces AI on, and schedules the first
     * attack 40 ticks out.
     */
    @Override
    public void onEnter(LivingEntity boss, BossPhase phase) {
        // Without config no State is stored, so tick and both handlers ignore this boss.
        if (phase == null || phase.cfg() == null) {
            return;
        }
        State state = new State();
        state.owner = boss;
        state.settings = Settings.read(phase.cfg());
        // The home is kept in the boss's data so it survives reloads.
        state.home = home(boss);
        state.ai = boss.hasAI();
        // Entities that are not Mobs count as aware, since aware() cannot change them anyway.
        state.aware = !(boss instanceof Mob mob) || mob.isAware();
        state.due = now() + 40L;
        states.put(boss.getUniqueId(), state);

        boss.setMetadata(METADATA, new FixedMetadataValue(plugin, true));
        boss.setAI(true);
        aware(boss, true);

        String intro = phase.cfg().getString("behavior.intro", "");
        if (!intro.isBlank()) {
            // The intro goes to the action bar of players within the configured range.
            for (Player player : plugin.activity().nearby(boss.getLocation(), state.settings.range(), true)) {
                player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                        TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', intro)));
            }
        }
        // DESPERATE bosses announce themselves at a lower pitch.
        boss.getWorld().playSound(boss.getLocation(), Sound.ENTITY_ZOMBIE_AMBIENT, 1.0F,
                state.settings.stage() == Stage.DESPERATE ? 0.55F : 0.7F);
    }

    @Override
    public void onExit(LivingEntity boss, BossPhase phase) {
        State state = states.remove(boss.getUniqueId());
        moving.remove(boss.getUniqueId());
        boss.removeMetadata(METADATA, plugin);
        if (state == null || !boss.isValid() || boss.isDead()) {
            return;
        }
        halt(boss);
        if (boss instanceof Mob mob) {
            mob.setTarget(null);
        }
        aware(boss, state.aware);
        boss.setAI(state.ai);
    }

    @Override
    public void onSuspend(LivingEntity boss, BossPhase phase) {
        State state = states.get(boss.getUniqueId());
        if (state == null || state.suspended) {
            return;
        }
        reset(state, now() + 40L);
        moving.remove(boss.getUniqueId());
        state.suspended = true;
        halt(boss);
    }

    /**
     * Steps every boss that is currently lunging or retreating.
     */
    public void tickMovement() {
        if (moving.isEmpty()) {
            return;
        }
        // tick() can remove entries from `moving`; iterate over a snapshot.
        for (State state : moving.values().toArray(State[]::new)) {
            if (!live(state.owner, state)) {
                // Only act on the boss if this state is still its current one, so a
                // superseded state never tears down its successor.
                moving.remove(state.owner.getUniqueId());
                if (states.get(state.owner.getUniqueId()) == state) {
                    if (state.owner.isValid() && !state.owner.isDead()) {
                        onSuspend(state.owner, null);
                    } else {
                        onExit(state.owner, null);
                    }
                }
                continue;
            }
            // tick re-runs every gate; the nextMotion check keeps extra calls within the same
            // 2-tick window from stepping twice.
            tick(state.owner, null);
        }
    }

    /**
     * Order matters: state check, activity, resume from suspension, leash, target choice, target
     * switch, then the motion step.
     */
    @Override
    public void tick(LivingEntity boss, BossPhase phase) {
        State state = states.get(boss.getUniqueId());
        if (state == null || !boss.isValid() || boss.isDead()) {
            return;
        }
        if (!plugin.activity().active(boss)) {
            onSuspend(boss, phase);
            return;
        }

        long now = now();
        // Resuming starts a fresh IDLE round, so the first attack comes at least 40 ticks later.
        if (state.suspended) {
            state.suspended = false;
            reset(state, now + 40L);
            moving.remove(boss.getUniqueId());
            aware(boss, true);
        }

        Location at = boss.getLocation();
        // Outside the leash the boss drops its target and walks home at 0.18 with the leash check
        // off, since every sampled point ahead would also fail inside(); awareness stays off so
        // its own AI does not pull it away.
        if (!inside(state, at)) {
            reset(state, now + 40L);
            moving.remove(boss.getUniqueId());
            aware(boss, false);
            if (boss instanceof Mob mob) {
                mob.setTarget(null);
            }
            // In another world there is no walk back; the reset simply repeats each tick.
            if (at.getWorld().equals(state.home.getWorld())) {
                Vector direction = state.home.toVector().subtract(at.toVector());
                move(boss, state, direction, 0.18, false);
            }
            return;
        }

        // Keep the current target while it stays valid, otherwise fall back to the
        // nearest combatant in range.
        LivingEntity target = BossTargets.combatResolve(state.target);
        if (!validTarget(boss, state, target)) {
            target = BossTargets.combatNearest(boss, state.settings.range());
        }
        // Because due is pushed to now + 40 on every tick without a valid target, the first attack
        // on a newly found target waits at least 40 ticks.
        if (!validTarget(boss, state, target)) {
            reset(state, now + 40L);
            moving.remove(boss.getUniqueId());
            halt(boss);
            aware(boss, true);
            if (boss instanceof Mob mob) {
                mob.setTarget(null);
            }
            return;
        }

        // A committed attack belongs to the target that opened it; a target switch
        // breaks it off into recovery.
        if (state.motion != Motion.IDLE && state.target != null && !state.target.equals(target.getUniqueId())) {
            state.target = target.getUniqueId();
            recover(boss, state, now);
            return;
        }

        state.target = target.getUniqueId();

        switch (state.motion) {
            case IDLE -> {
                aware(boss, true);
                if (boss instanceof Mob mob && mob.getTarget() != target) {
                    mob.setTarget(target);
                }
                // An attack starts only once the cooldown has passed, with the target in sight and
                // the boss on the ground.
                if (now < state.due || !boss.hasLineOfSight(target) || !boss.isOnGround()) {
                    return;
                }
                Vector offset = target.getLocation().toVector().subtract(at.toVector());
                // Squared horizontal distance; a target 3 blocks away gives 9.
                double distance = horizontalSquared(offset);
                // A target more than 1.5 blocks above or below is chased but not attacked.
                if (Math.abs(target.getLocation().getY() - at.getY()) > 1.5) {
                    return;
                }
                Attack attack = choose(state, distance);
                if (attack == null) {
                    return;
                }
                // In DESPERATE the chosen attack is always CLEAVE; with retreat enabled the boss
                // first backs off for up to 40 ticks and then winds up that cleave.
                if (state.settings.stage() == Stage.DESPERATE
                        && plugin.skills().enabled("bosses.zombie-retreat")) {
                    state.motion = Motion.RETREAT;
                    moving.put(boss.getUniqueId(), state);
                    // nextMotion equal to now makes the first retreat step happen on the next
                    // call.
                    state.nextMotion = now;
                    state.until = now + 40L;
                    aware(boss, false);
                    if (boss instanceof Mob mob) {
                        mob.setTarget(null);
                    }
                    boss.getWorld().playSound(at, Sound.ENTITY_ZOMBIE_HURT, 0.9F, 0.5F);
                    return;
                }
                windup(boss, target, state, attack, now);
            }
            case WINDUP -> {
                halt(boss);
                // Being knocked off the ground, pushed more than 1.5 blocks (2.25 squared) from
                // the windup origin, or losing sight of the target aborts into recovery.
                if (!boss.isOnGround() || at.distanceSquared(state.origin) > 2.25
                        || !boss.hasLineOfSight(target)) {
                    recover(boss, state, now);
                    return;
                }
                if (now >= state.until) {
                    release(boss, state, now);
                }
            }
            case LUNGE -> {
                if (now < state.nextMotion) {
                    return;
                }
                state.nextMotion = now + 2L;
                lunge(boss, state, now);
            }
            case WAVE -> wave(boss, state, now);
            // Returning to IDLE does not start an attack by itself; IDLE still waits for due,
            // which recover set a cooldown past until.
            case RECOVER -> {
                halt(boss);
                if (now >= state.until) {
                    state.motion = Motion.IDLE;
                    aware(boss, true);
                }
            }
            case RETREAT -> {
                if (now < state.nextMotion) {
                    return;
                }
                state.nextMotion = now + 2L;
                // Points from the target to the boss, so moving along it backs away.
                Vector direction = at.toVector().subtract(target.getLocation().toVector());
                // If the retreat runs out of time, distance or room, the boss turns
                // and cleaves instead.
                if (now >= state.until || horizontalSquared(direction) >= 49.0
                        || !move(boss, state, direction, 0.18, true)) {
                    windup(boss, target, state, Attack.CLEAVE, now);
                }
            }
        }
    }

    /**
     * ROYAL cleaves within 5 blocks; HUNT lunges at 4 to 10 blocks and cleaves under 4; FRENZY
     * stomps within 7 blocks when cycle is a multiple of 3, otherwise acts like HUNT; DESPERATE
     * cleaves within 7. A null result leaves IDLE to retry next tick.
     */
    private Attack choose(State state, double distanceSquared) {
        Attack attack = switch (state.settings.stage()) {
            case ROYAL -> distanceSquared <= 25.0 ? Attack.CLEAVE : null;
            case HUNT -> distanceSquared >= 16.0 && distanceSquared <= 100.0 ? Attack.LUNGE
                    : distanceSquared < 16.0 ? Attack.CLEAVE : null;
            case FRENZY -> {
                // cycle starts at 0, so the first FRENZY attack within 7 blocks is a stomp; at 6
                // blocks (36) with cycle 4 the same check gives a lunge.
                if (state.cycle % 3 == 0 && distanceSquared <= 49.0) {
                    yield Attack.STOMP;
                }
                yield distanceSquared >= 16.0 && distanceSquared <= 100.0 ? Attack.LUNGE
                        : distanceSquared < 16.0 ? Attack.CLEAVE : null;
            }
            case DESPERATE -> distanceSquared <= 49.0 ? Attack.CLEAVE : null;
        };
        // A disabled attack still advances the cycle so the rotation never stalls on it.
        if (attack != null && !plugin.skills().enabled("bosses.zombie-"
                + attack.name().toLowerCase(Locale.ROOT))) {
            state.cycle++;
            // A disabled attack is retried after 20 ticks.
            state.due = now() + 20L;
            return null;
        }
        return attack;
    }

    /**
     * Fixes the attack's direction and origin at windup time; the lunge and cleave later use them,
     * not the target's new position.
     */
    private void windup(LivingEntity boss, LivingEntity target, State state, Attack attack, long now) {
        moving.remove(boss.getUniqueId());
        state.motion = Motion.WINDUP;
        state.attack = attack;
        state.origin = boss.getLocation().clone();
        state.direction = target.getLocation().toVector().subtract(state.origin.toVector()).setY(0);
        // A target directly above or below gives no horizontal direction, so the boss's facing is
        // used, and failing that +Z.
        if (state.direction.lengthSquared() < 0.001) {
            state.direction = state.origin.getDirection().setY(0);
        }
        if (state.direction.lengthSquared() < 0.001) {
            state.direction = new Vector(0, 0, 1);
        }
        state.direction.normalize();
        // A configured windup of 10 ticks becomes 20; one of 150 becomes 100.
        state.until = now + Numbers.clamp(state.settings.windup(), 20, 100);
        // hit holds victims already struck in this attack, so each takes at most one hit per
        // attack.
        state.hit.clear();
        state.cycle++;
        aware(boss, false);
        if (boss instanceof Mob mob) {
            mob.setTarget(null);
        }
        halt(boss);
        // Yaw 0 faces +Z, so atan2(-x, z) turns a direction of (1, 0, 0) into -90 degrees.
        boss.setRotation((float) Math.toDegrees(Math.atan2(-state.direction.getX(), state.direction.getZ())), 0.0F);
        warning(boss, state);
    }

    /**
     * The warning marks the coming attack's area: a 6-block ring for the stomp, matching the
     * wave's final radius, a 6-block line for the lunge, and an arc for the cleave.
     */
    private void warning(LivingEntity boss, State state) {
        boss.getWorld().playSound(state.origin, Sound.ENTITY_ZOMBIE_ATTACK_WOODEN_DOOR, 0.8F,
                state.attack == Attack.STOMP ? 0.5F : 0.8F);
        if (state.attack == Attack.STOMP) {
            ring(state.origin, 6.0, BukkitTypes.particle("SMOKE"));
            return;
        }
        if (state.attack == Attack.LUNGE) {
            for (int i = 1; i <= 6; i++) {
                particle(state.origin.clone().add(state.direction.clone().multiply(i)),
                        BukkitTypes.particle("SMOKE"));
            }
            return;
        }
        double angle = Math.atan2(state.direction.getZ(), state.direction.getX());
        for (int i = 0; i <= 8; i++) {
            // Nine points from 60 degrees left to 60 degrees right of the direction, 15 degrees
            // apart at 4 blocks, outlining the cleave cone that release checks with dot >= 0.5.
            double yaw = angle - Math.PI / 3.0 + i * Math.PI / 12.0;
            particle(state.origin.clone().add(Math.cos(yaw) * 4.0, 0.1, Math.sin(yaw) * 4.0),
                    BukkitTypes.particle("SMOKE"));
        }
    }

    /**
     * Releases the attack committed during the windup.
     */
    private void release(LivingEntity boss, State state, long now) {
        boss.swingMainHand();
        // Cleave hits victims within 4 horizontal blocks and 1.5 vertical whose flat direction is
        // within 60 degrees of the attack; with direction (1, 0, 0), a victim at (2, 0, 2) gives a
        // dot of about 0.707 and is hit, one at (0, 0, 3) gives 0 and is missed.
        if (state.attack == Attack.CLEAVE) {
            boss.getWorld().playSound(state.origin, Sound.ENTITY_ZOMBIE_BREAK_WOODEN_DOOR, 0.8F, 0.65F);
            particle(state.origin.clone().add(state.direction.clone().multiply(2)).add(0, 1, 0),
                    BukkitTypes.particle("SWEEP_ATTACK"));
            for (LivingEntity victim : BossTargets.combatNearby(plugin, state.origin, 5.0)) {
                Vector relative = victim.getLocation().toVector().subtract(state.origin.toVector());
                double distance = horizontalSquared(relative);
                if (distance > 16.0 || Math.abs(relative.getY()) > 1.5) {
                    continue;
                }
                // A victim within 0.1 blocks of the origin has no usable direction and is hit
                // without the cone test.
                if (distance < 0.01 || relative.setY(0).normalize().dot(state.direction) >= 0.5) {
                    hit(boss, victim, state, state.origin, 0.45);
                }
            }
            recover(boss, state, now);
            return;
        }
        // started and last seed the lunge path and the wave's growth timer.
        state.started = now;
        state.last = boss.getLocation().clone();
        state.waveRadius = 0.0;
        state.motion = state.attack == Attack.LUNGE ? Motion.LUNGE : Motion.WAVE;
        if (state.motion == Motion.LUNGE) {
            // The first lunge step runs at once; later steps come every 2 ticks from tick or
            // tickMovement.
            moving.put(boss.getUniqueId(), state);
            state.nextMotion = now + 2L;
            lunge(boss, state, now);
            return;
        }
        boss.getWorld().playSound(state.origin, Sound.ENTITY_ZOMBIE_BREAK_WOODEN_DOOR, 1, 0.5F);
        wave(boss, state, now);
    }

    /**
     * Each step hits anyone within 1.3 blocks of the path walked since the last step, and ends in
     * recovery if the boss leaves the ground, jumps more than 5 blocks in one step, strays more
     * than 7 blocks from the origin, runs 20 ticks, or is blocked.
     */
    private void lunge(LivingEntity boss, State state, long now) {
        Location at = boss.getLocation();
        if (!boss.isOnGround() || at.distanceSquared(state.last) > 25.0
                || at.distanceSquared(state.origin) > 49.0) {
            recover(boss, state, now);
            return;
        }
        for (LivingEntity victim : BossTargets.combatNearby(plugin, at, 6)) {
            if (nearSegment(victim.getLocation(), state.last, at, 1.3)) {
                hit(boss, victim, state, state.origin, 0.6);
            }
        }
        // The hits above fire damage events, after which this State may no longer be current, so
        // nothing more is done with it.
        if (!live(boss, state)) {
            return;
        }
        state.last = at.clone();
        if (now - state.started >= 20L || !move(boss, state, state.direction, 0.30, true)) {
            recover(boss, state, now);
        }
    }

    /**
     * The radius grows by integer steps of 10 ticks: 2 blocks for ticks 0 to 9, 4 for 10 to 19,
     * then 6, which ends the wave.
     */
    private void wave(LivingEntity boss, State state, long now) {
        halt(boss);
        if (boss.getLocation().distanceSquared(state.origin) > 2.25) {
            recover(boss, state, now);
            return;
        }
        double previous = state.waveRadius;
        double radius = Math.min(6.0, 2.0 * (1 + (now - state.started) / 10L));
        ring(state.origin, radius, BukkitTypes.particle("POOF"));
        for (LivingEntity victim : BossTargets.combatNearby(plugin, state.origin, 7)) {
            Vector offset = victim.getLocation().toVector().subtract(state.origin.toVector());
            double distance = Math.sqrt(horizontalSquared(offset));
            // Airborne victims dodge the wave unless they are pets, and only those within 0.75
            // blocks vertically of the origin count.
            if ((!victim.isOnGround() && !CosmeticEntities.isPet(victim))
                    || Math.abs(offset.getY()) > 0.75 || distance > radius) {
                continue;
            }
            // After the first pulse only the newly covered band past the previous radius can be
            // struck.
            if (previous == 0.0 || distance > previous) {
                hit(boss, victim, state, state.origin, 0.45);
            }
        }
        state.waveRadius = radius;
        if (radius >= 6.0) {
            recover(boss, state, now);
        }
    }

    /**
     * Deals one boss hit through Bukkit damage so every damage modifier applies.
     * A cancelled or fully negated strike gets no knockback.
     */
    private void hit(LivingEntity boss, LivingEntity victim, State state, Location source, double knockback) {
        // Already-struck victims and targets outside the leash or out of the boss's sight are
        // skipped before any damage.
        if (!live(boss, state) || !BossTargets.combatValid(victim) || !inside(state, victim.getLocation())
                || state.hit.contains(victim.getUniqueId()) || !boss.hasLineOfSight(victim)) {
            return;
        }
        state.hit.add(victim.getUniqueId());
        // Registering the attempt lets gateNativeMelee pass this one damage event and
        // observeScriptedHit record it; finally clears it even if damage throws.
        Attempt attempt = new Attempt(victim);
        state.attempt = attempt;
        try {
            victim.damage(state.settings.damage(), boss);
        } finally {
            state.attempt = null;
        }

        // Knockback needs the recorded event to be uncancelled with positive final damage, and the
        // victim still alive and inside the leash.
        if (!live(boss, state) || attempt.event == null || attempt.event.isCancelled()
                || attempt.event.getFinalDamage() <= 0.0 || !BossTargets.combatValid(victim)
                || victim.isDead() || !inside(state, victim.getLocation())) {
            return;
        }
        Vector away = victim.getLocation().toVector().subtract(source.toVector()).setY(0);
        if (away.lengthSquared() > 0.001) {
            // Horizontal push scaled by the attack's knockback, with a fixed 0.22 upward lift.
            victim.setVelocity(away.normalize().multiply(knockback).setY(0.22));
        }
    }

    // While an attack is in progress the boss's native melee is cancelled; only the
    // scripted hit on its current victim goes through.
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void gateNativeMelee(EntityDamageByEntityEvent event) {
        // LOWEST priority cancels before later listeners run; damagers without a State pass
        // untouched.
        State state = states.get(event.getDamager().getUniqueId());
        if (state == null || state.motion == Motion.IDLE
                || state.attempt != null && state.attempt.target.equals(event.getEntity().getUniqueId())) {
            return;
        }
        event.setCancelled(true);
    }

    /**
     * MONITOR with ignoreCancelled false sees the event's final outcome even when it was
     * cancelled, which hit then reads.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = false)
    public void observeScriptedHit(EntityDamageByEntityEvent event) {
        State state = states.get(event.getDamager().getUniqueId());
        if (state != null && state.attempt != null && state.attempt.target.equals(event.getEntity().getUniqueId())) {
            state.attempt.event = event;
        }
    }

    /**
     * With the defaults of 30 recovery and 100 cooldown, recovering at tick 1000 returns to IDLE
     * at 1030 and allows the next attack at 1130.
     */
    private void recover(LivingEntity boss, State state, long now) {
        if (!live(boss, state)) {
            return;
        }
        // Leaving moving stops tickMovement from stepping a recovering boss.
        moving.remove(boss.getUniqueId());
        state.motion = Motion.RECOVER;
        state.until = now + Numbers.clamp(state.settings.recovery(), 20, 100);
        state.due = state.until + Numbers.clamp(state.settings.cooldown(), 40, 1200);
        state.hit.clear();
        halt(boss);
        aware(boss, false);
    }

    /**
     * Clears the attack and target but keeps cycle, so FRENZY's stomp rotation continues across
     * resets.
     */
    private static void reset(State state, long due) {
        state.motion = Motion.IDLE;
        state.target = null;
        state.origin = null;
        state.hit.clear();
        state.due = due;
    }

    /**
     * Range is compared squared; the default 25 allows up to 625.
     */
    private boolean validTarget(LivingEntity boss, State state, LivingEntity target) {
        return BossTargets.combatValid(target)
                && inside(state, target.getLocation())
                && boss.getWorld().equals(target.getWorld())
                && boss.getLocation().distanceSquared(target.getLocation())
                <= state.settings.range() * state.settings.range();
    }

    /**
     * True only while this exact State is the boss's current one and the boss is valid, alive and
     * active.
     */
    private boolean live(LivingEntity boss, State state) {
        return states.get(boss.getUniqueId()) == state && boss.isValid() && !boss.isDead()
                && plugin.activity().active(boss);
    }

    /**
     * The leash radius is compared squared; the default 48 allows up to 2304.
     */
    private static boolean inside(State state, Location at) {
        return state.home.getWorld().equals(at.getWorld())
                && state.home.distanceSquared(at) <= state.settings.leash() * state.settings.leash();
    }

    /**
     * Sets one tick's horizontal velocity after checking the path ahead, sampled every 0.25 blocks
     * up to twice the speed plus 0.25; at 0.30 that checks 0.25, 0.5 and 0.75.
     */
    private boolean move(LivingEntity boss, State state, Vector direction, double speed, boolean leash) {
        if (!live(boss, state)) {
            return false;
        }
        direction = direction.clone().setY(0);
        // Returning false tells callers the move failed; the lunge and the retreat then end or
        // change the motion, while the walk back into the leash ignores it.
        if (direction.lengthSquared() < 0.001 || !boss.isOnGround()) {
            halt(boss);
            return false;
        }
        direction.normalize();
        Vector velocity = direction.clone().multiply(speed);
        Location at = boss.getLocation();
        for (double ahead = 0.25; ahead <= speed * 2.0 + 0.25; ahead += 0.25) {
            Location check = at.clone().add(direction.clone().multiply(ahead));
            // Every sampled position ahead must stay within the leash and fit the body.
            if ((leash && !inside(state, check)) || !clearBody(boss, check)) {
                halt(boss);
                return false;
            }
        }
        // Keeps only downward vertical speed, so a move never lifts the boss.
        velocity.setY(Math.min(0.0, boss.getVelocity().getY()));
        boss.setVelocity(velocity);
        return true;
    }

    /**
     * Checks that the boss's footprint at the given location stands on solid,
     * safe ground and has passable, dry, fire-free space up to its height.
     */
    private static boolean clearBody(LivingEntity boss, Location at) {
        World world = at.getWorld();
        double bodyWidth = boss.getWidth();
        double actualHeight = boss.getHeight();
        // Bodies wider than 4 or taller than 6 blocks never pass, so moves for them fail.
        if (!Double.isFinite(bodyWidth) || !Double.isFinite(actualHeight)
                || bodyWidth > 4.0 || actualHeight > 6.0) {
            return false;
        }
        // A 0.6-wide body at x = 10.5 covers only block column 10; the 1.8 minimum height makes
        // short mobs need room of a normal zombie's height.
        double half = Math.max(bodyWidth / 2.0, 0.3);
        double height = Math.max(actualHeight, 1.8);
        int minX = (int) Math.floor(at.getX() - half), maxX = (int) Math.floor(at.getX() + half);
        int minZ = (int) Math.floor(at.getZ() - half), maxZ = (int) Math.floor(at.getZ() + half);
        // Standing at y = 64.0 gives a floor block at 63 and, with height 1.8, a top block at 65.
        int foot = (int) Math.floor(at.getY() - 0.05);
        int top = (int) Math.floor(at.getY() + height);
        if (foot < world.getMinHeight() || top >= world.getMaxHeight()) {
            return false;
        }
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                // A column in an unloaded chunk counts as blocked and is not read.
                if (!world.isChunkLoaded(x >> 4, z >> 4)) {
                    return false;
                }
                Block floor = world.getBlockAt(x, foot, z);
                String floorType = floor.getType().name();
                if (!floor.getType().isSolid() || floorType.contains("MAGMA")
                        || floorType.contains("CAMPFIRE")) {
                    return false;
                }
                // The body is checked from the block above the floor, so a partial floor block
                // (slab, path, farmland) that the feet stand inside is not taken for body space.
                for (int y = foot + 1; y <= top; y++) {
                    Block block = world.getBlockAt(x, y, z);
                    if (!block.isPassable() || block.isLiquid() || block.getType().name().contains("FIRE")) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Projects the player onto the flat segment, clamped to its ends; start (0, 0), end (2, 0) and
     * player (1, 1) project to 0.5 and lie 1 block away, inside a 1.3 radius.
     */
    private static boolean nearSegment(Location player, Location start, Location end, double radius) {
        if (Math.abs(player.getY() - end.getY()) > 1.5) {
            return false;
        }
        Vector line = end.toVector().subtract(start.toVector()).setY(0);
        Vector point = player.toVector().subtract(start.toVector()).setY(0);
        double project = line.lengthSquared() < 0.001 ? 0.0 : Numbers.clamp(point.dot(line) / line.lengthSquared(), 0.0, 1.0);
        return point.subtract(line.multiply(project)).lengthSquared() <= radius * radius;
    }

    /**
     * Only x, y and z are stored, so the home always takes the boss's current world.
     */
    private Location home(LivingEntity boss) {
        Location home = boss.getLocation().clone();
        PersistentDataContainer data = boss.getPersistentDataContainer();
        for (String axis : new String[]{"x", "y", "z"}) {
            NamespacedKey key = new NamespacedKey(plugin, "boss_home_" + axis);
            // A stored finite coordinate wins; otherwise the current one is stored.
            double coordinate = switch (axis) {
                case "x" -> home.getX();
                case "y" -> home.getY();
                default -> home.getZ();
            };
            Double value = data.get(key, PersistentDataType.DOUBLE);
            if (value == null || !Double.isFinite(value)) {
                data.set(key, PersistentDataType.DOUBLE, coordinate);
                continue;
            }
            switch (axis) {
                case "x" -> home.setX(value);
                case "y" -> home.setY(value);
                default -> home.setZ(value);
            }
        }
        return home;
    }

    /**
     * Non-finite values fall back to the default, others are clamped; a range of 100 becomes 64.
     */
    private static double number(ConfigurationSection config, String key, double fallback,
                                 double minimum, double maximum) {
        double value = config.getDouble("behavior." + key, fallback);
        return Double.isFinite(value) ? Numbers.clamp(value, minimum, maximum) : fallback;
    }

    /**
     * Every timer in State (due, until, started, nextMotion) is measured in this tick counter.
     */
    private long now() {
        return plugin.automation().tps().currentTick();
    }

    /**
     * Ignores height, so vertical gaps are checked separately where they matter.
     */
    private static double horizontalSquared(Vector vector) {
        return vector.getX() * vector.getX() + vector.getZ() * vector.getZ();
    }

    private static void aware(LivingEntity boss, boolean aware) {
        if (boss instanceof Mob mob) {
            mob.setAware(aware);
        }
    }

    /**
     * Removes horizontal and upward speed but keeps any fall, so a halted boss still lands.
     */
    private static void halt(LivingEntity boss) {
        boss.setVelocity(new Vector(0, Math.min(0, boss.getVelocity().getY()), 0));
    }

    /**
     * Skips unloaded chunks; spawns two particles 0.2 blocks above the point.
     */
    private static void particle(Location at, Particle particle) {
        if (!at.getWorld().isChunkLoaded(at.getBlockX() >> 4, at.getBlockZ() >> 4)) {
            return;
        }
        at.getWorld().spawnParticle(particle, at.clone().add(0, 0.2, 0), 2, 0.08, 0.08, 0.08, 0.0);
    }

    /**
     * Sixteen points 22.5 degrees apart.
     */
    private static void ring(Location at, double radius, Particle particle) {
        for (int i = 0; i < 16; i++) {
            double angle = i * Math.PI / 8.0;
            particle(at.clone().add(Math.cos(angle) * radius, 0, Math.sin(angle) * radius), particle);
        }
    }

    /**
     * A scripted hit in progress against one target, recording the damage event
     * it produced.
     */
    private static final class Attempt {
        final UUID target;
        /**
         * Set by observeScriptedHit; stays null if no matching damage event fired.
         */
        EntityDamageByEntityEvent event;

        Attempt(LivingEntity target) {
            this.target = target.getUniqueId();
        }
    }

    /**
     * Read once per onEnter; the numeric values are clamped here, while the windup, recovery and
     * cooldown ticks are clamped where they are used.
     */
    private static final class Settings {
        private final Stage stage;
        private final long windup;
        private final long recovery;
        private final long cooldown;
        private final double damage;
        private final double range;
        private final double leash;

        private Settings(Stage stage, long windup, long recovery, long cooldown,
                         double damage, double range, double leash) {
            this.stage = stage;
            this.windup = windup;
            this.recovery = recovery;
            this.cooldown = cooldown;
            this.damage = damage;
            this.range = range;
            this.leash = leash;
        }

        private static Settings read(ConfigurationSection config) {
            Stage stage;
            try {
                stage = Stage.valueOf(config.getString("behavior.zombie-stage", "royal")
                        .toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                // Unknown stage names fall back to ROYAL.
                stage = Stage.ROYAL;
            }
            // Defaults: 30-tick windup and recovery, 100-tick cooldown, 4 damage, range 25, leash
            // 48.
            return new Settings(stage,
                    config.getLong("behavior.windup-ticks", 30),
                    config.getLong("behavior.recovery-ticks", 30),
                    config.getLong("behavior.cooldown-ticks", 100),
                    number(config, "attack-damage", 4.0, 0.0, 40.0),
                    number(config, "range", 25.0, 4.0, 64.0),
                    number(config, "leash-radius", 48.0, 8.0, 128.0));
        }

        private Stage stage() {
            return stage;
        }

        private long windup() {
            return windup;
        }

        private long recovery() {
            return recovery;
        }

        private long cooldown() {
            return cooldown;
        }

        private double damage() {
            return damage;
        }

        private double range() {
            return range;
        }

        private double leash() {
            return leash;
        }
    }

    /**
     * One per boss per onEnter; the timers are absolute ticks from now().
     */
    private static final class State {
        private Settings settings;
        private LivingEntity owner;
        private UUID target;
        private Location home;
        private Location origin;
        private Location last;
        private Vector direction;
        private Motion motion = Motion.IDLE;
        private Attack attack;
        /**
         * Earliest tick at which IDLE may pick the next attack.
         */
        private long due;
        private long started;
        /**
         * End tick of the current windup, recovery or retreat.
         */
        private long until;
        /**
         * Next tick a lunge or retreat step may run, 2 ticks after the last.
         */
        private long nextMotion;
        private int cycle;
        private double waveRadius;
        private boolean ai;
        private boolean aware;
        private boolean suspended;
        private Attempt attempt;
        /**
         * Victims struck by the current attack; cleared at windup, recovery and reset.
         */
        private final Set<UUID> hit = new HashSet<>();
    }
}
