/*
 * Lets BossPhaseManager swap a boss's behaviour per phase through one contract. Every hook but
 * id() does nothing by default, so a behaviour overrides only what it needs.
 */
package org.syvovel.theMob.boss.behavior;

import org.bukkit.entity.LivingEntity;
import org.syvovel.theMob.boss.BossPhase;

/**
 * A boss's combat behaviour within a phase. The phase manager calls onEnter/onExit on phase
 * changes, tick every tick while the boss is active and onSuspend when it goes inactive.
 */
public interface BossBehavior {
    String id();

    default void onEnter(LivingEntity boss, BossPhase phase) { }

    default void onExit(LivingEntity boss, BossPhase phase) { }

    default void onSuspend(LivingEntity boss, BossPhase phase) { }

    default void tick(LivingEntity boss, BossPhase phase) { }
}
