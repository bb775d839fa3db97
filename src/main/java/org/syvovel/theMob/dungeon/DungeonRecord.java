/*
 * Mutable bookkeeping for one dungeon plot: an id and style fixed from the slot, the world
 * location it is placed at, a lifecycle state, and summary figures copied from a finished
 * DungeonPlan by apply. It also tracks the runs that have completed it.
 */
package org.syvovel.theMob.dungeon;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.World;

public final class DungeonRecord {
    public enum State { PLANNING, BUILDING, READY, CANCELLED, INTERRUPTED, FAILED }
    public final int slot; public final String id; public final DungeonStyle style; public final long seed; public State state;
    public int levels, height, blocks, pathLength; public List<DungeonPlan.Room> rooms = List.of(); public String completionBossId = "";
    /**
     * Insertion-ordered; adding a run id twice keeps one entry.
     */
    public final LinkedHashSet<UUID> completedRuns = new LinkedHashSet<>();
    public UUID worldId; public String worldName = ""; public int originX, originZ, baseY = DungeonPlan.BASE_Y;
    public AltarLayout.Pos altar; public int altarVersion;

    public DungeonRecord(int slot, DungeonStyle style, long seed, State state) {
        // The id is the slot plus one, zero-padded to at least five digits: slot 0 gives d00001.
        if(slot < 0 || slot >= 100_000) throw new IllegalArgumentException("Dungeon plot limit reached");
        this.slot = slot; id = String.format(Locale.ROOT, "d%05d", slot + 1); this.style = style; this.seed = seed; this.state = state;
    }
    public int x(){ return originX; }
    public int z(){ return originZ; }
    /**
     * Stores both the world UID and its name, together with the origin and base height.
     */
    public void locate(World world,int originX,int baseY,int originZ){worldId=world.getUID();worldName=world.getName();this.originX=originX;this.baseY=baseY;this.originZ=originZ;}
    /**
     * Half-open bounds: the origin is inside, and origin + WIDTH or origin + DEPTH is outside.
     */
    public boolean contains(int x,int z){return x>=x()&&x<x()+DungeonPlan.WIDTH&&z>=z()&&z<z()+DungeonPlan.DEPTH;}
    public void apply(DungeonPlan plan) {
        // Overwrites all plan-derived figures and resets altarVersion to 0 for each plan applied.
        levels = plan.levels(); height = plan.height(); blocks = plan.blockCount(); pathLength = plan.pathLength();
        rooms = plan.rooms(); altar = plan.altar(); altarVersion = 0;
    }
}
