/*
 * Carries a finished dungeon run to Bukkit listeners: its region, run id, participating players,
 * boss mob id, style, world name and level count. The constructor checks every reference argument
 * for null, so no getter returns null.
 */
package org.syvovel.theMob.api.dungeon;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.syvovel.theMob.api.DungeonRegion;

/** Fired when a dungeon run is completed. */
public final class DungeonCompletedEvent extends Event {
    /**
     * Every instance shares this list. Bukkit finds it through the static getHandlerList, so both
     * accessors must return this same object.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    private final DungeonRegion dungeon;
    private final UUID runId;
    private final List<Player> participants;
    private final String bossMobId;
    private final String style;
    private final String worldName;
    private final int levels;

    public DungeonCompletedEvent(DungeonRegion dungeon, UUID runId, List<Player> participants, String bossMobId,
                                 String style, String worldName, int levels) {
        this.dungeon = Objects.requireNonNull(dungeon);
        this.runId = Objects.requireNonNull(runId);
        // List.copyOf throws on a null list or a null player and returns an unmodifiable list, so
        // getParticipants can hand it out directly.
        this.participants = List.copyOf(participants);
        this.bossMobId = Objects.requireNonNull(bossMobId);
        this.style = Objects.requireNonNull(style);
        this.worldName = Objects.requireNonNull(worldName);
        this.levels = levels;
    }

    public DungeonRegion getDungeon() { return dungeon; }
    public UUID getRunId() { return runId; }
    public List<Player> getParticipants() { return participants; }
    public String getBossMobId() { return bossMobId; }
    public String getStyle() { return style; }
    public String getWorldName() { return worldName; }
    public int getLevels() { return levels; }

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
