/*
 * Notifies Bukkit listeners once a mob exists, pairing the living entity with its MobSnapshot.
 * Both are stored as given, without null checks.
 */
package org.syvovel.theMob.api.event;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.syvovel.theMob.api.MobSnapshot;

/** Fired after a mob has been spawned. */
public final class TheMobSpawnEvent extends Event {
	private static final HandlerList HANDLERS = new HandlerList();
	private final LivingEntity entity;
	private final MobSnapshot mob;

	public TheMobSpawnEvent(LivingEntity entity, MobSnapshot mob) {
		this.entity = entity;
		this.mob = mob;
	}

	public LivingEntity getEntity() {
		return entity;
	}

	public MobSnapshot getMob() {
		return mob;
	}

	@Override
	public HandlerList getHandlers() {
		return HANDLERS;
	}

	/**
	 * Bukkit calls this static method to register listeners, so it must return the same list as
	 * getHandlers.
	 */
	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}
