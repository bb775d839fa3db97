/*
 * Notifies Bukkit listeners that a mob died, with the entity, its MobSnapshot and the killing
 * player.
 */
package org.syvovel.theMob.api.event;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.syvovel.theMob.api.MobSnapshot;

/** Fired when a mob dies. */
public final class TheMobDeathEvent extends Event {
	private static final HandlerList HANDLERS = new HandlerList();
	private final LivingEntity entity;
	private final MobSnapshot mob;
	private final Player killer;

	/**
	 * Arguments are stored as given, without null checks, so a null killer reaches getKiller
	 * unchanged.
	 */
	public TheMobDeathEvent(LivingEntity entity, MobSnapshot mob, Player killer) {
		this.entity = entity;
		this.mob = mob;
		this.killer = killer;
	}

	public LivingEntity getEntity() {
		return entity;
	}

	public MobSnapshot getMob() {
		return mob;
	}

	public Player getKiller() {
		return killer;
	}

	/**
	 * Returns the static list, so handlers registered through getHandlerList receive these events.
	 */
	@Override
	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}
