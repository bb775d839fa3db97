/*
 * Lets Bukkit listeners cancel a mob spawn before it happens, exposing the mob definition, the
 * spawn location and the spawn reason.
 */
package org.syvovel.theMob.api.event;

import org.bukkit.Location;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.syvovel.theMob.api.MobDefinition;
import org.syvovel.theMob.api.SpawnReason;

/** Cancellable event fired before a mob is spawned. */
public final class TheMobPreSpawnEvent extends Event implements Cancellable {
	private static final HandlerList HANDLERS = new HandlerList();
	private final MobDefinition definition;
	private final Location location;
	private final SpawnReason reason;
	/**
	 * False until a listener calls setCancelled(true).
	 */
	private boolean cancelled;

	public TheMobPreSpawnEvent(MobDefinition definition, Location location, SpawnReason reason) {
		this.definition = definition;
		// Cloning keeps later moves of the caller's Location out of the event. A null location
		// throws here, while the definition and reason are stored unchecked.
		this.location = location.clone();
		this.reason = reason;
	}

	public MobDefinition getDefinition() {
		return definition;
	}

	public Location getLocation() {
		// Returns a new clone on each call, so a listener that edits the result cannot move the
		// stored spawn point.
		return location.clone();
	}

	public SpawnReason getReason() {
		return reason;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	@Override
	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}
