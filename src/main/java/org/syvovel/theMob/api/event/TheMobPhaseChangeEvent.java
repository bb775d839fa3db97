/*
 * Announces that a mob moved from one named phase to another, with the entity, its MobSnapshot,
 * both phase names and the players taking part.
 */
package org.syvovel.theMob.api.event;

import java.util.List;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.syvovel.theMob.api.MobSnapshot;

/** Fired when a mob changes from one phase to the next. */
public final class TheMobPhaseChangeEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final LivingEntity entity; private final MobSnapshot mob; private final String previousPhase; private final String nextPhase;
    /**
     * Never null, because List.copyOf throws on a null list and the four-argument constructor
     * passes an empty one.
     */
    private final List<Player> participants;
    /**
     * Delegates with List.of(), so callers that don't track participants get an empty,
     * unmodifiable list.
     */
    public TheMobPhaseChangeEvent(LivingEntity entity,MobSnapshot mob,String previousPhase,String nextPhase){this(entity,mob,previousPhase,nextPhase,List.of());}
    /** The participants are stored as an immutable copy. */
    public TheMobPhaseChangeEvent(LivingEntity entity,MobSnapshot mob,String previousPhase,String nextPhase,List<Player> participants){this.entity=entity;this.mob=mob;this.previousPhase=previousPhase;this.nextPhase=nextPhase;this.participants=List.copyOf(participants);}
    /**
     * Returned without copying because the stored list is already unmodifiable.
     */
    public List<Player> getParticipants(){return participants;}
    /**
     * The entity, snapshot and phase names are not null-checked, so these getters return whatever
     * the constructor received.
     */
    public LivingEntity getEntity(){return entity;} public MobSnapshot getMob(){return mob;} public String getPreviousPhase(){return previousPhase;} public String getNextPhase(){return nextPhase;}
    @Override public HandlerList getHandlers(){return HANDLERS;} public static HandlerList getHandlerList(){return HANDLERS;}
}
