/*
 * Copies a finished DungeonPlan into the world one chunk at a time, spreading the work over many
 * calls to tick with limits on block changes and elapsed time per call. For each chunk it loads
 * the chunk and holds a plugin chunk ticket. It then moves living entities standing in the
 * footprint to the waiting location, and scans cells from the world's build limit down to baseY +
 * 6, writing blocks wherever the plan asks for something other than air over air. Chunks are
 * visited along x, then z. close drops the current chunk's ticket and must run if building stops
 * early.
 */
package org.syvovel.theMob.dungeon;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.Plugin;
import org.syvovel.theMob.compat.Blocks;

/**
 * cx, cz and cursor together mark where the next tick resumes; held is non-null only while a chunk
 * ticket is outstanding.
 */
final class DungeonBuilder implements AutoCloseable {
    private final Plugin plugin;
    private final World world;
    private final DungeonRecord record;
    private final DungeonPlan plan;
    /**
     * Bukkit block data in the same order as the plan palette, so a plan palette index selects its
     * data directly; entry 0 is the plan's air.
     */
    private final BlockData[] palette;
    private final int minCX;
    private final int maxCX;
    private final int minCZ;
    private final int maxCZ;
    private final int minY;
    private final int maxY;
    private final int volume;
    private final Location waiting;
    private int cx;
    private int cz;
    private int cursor;
    private int scanned;
    private Chunk held;
    private List<LivingEntity> evacuation = List.of();
    private int evacuationCursor;

    DungeonBuilder(Plugin plugin, World world, DungeonRecord record, DungeonPlan plan, Location waiting) {
        this.plugin = plugin;
        this.world = world;
        this.record = record;
        this.plan = plan;
        this.waiting = waiting;
        // Plan layers below six above the base are never written here, because scanning stops at
        // baseY + 6.
        this.minY = record.baseY + 6;
        this.maxY = world.getMaxHeight();
        // Rejects a site where the scan floor would lie below the world or the plan would reach
        // past the build limit.
        if (minY < world.getMinHeight() || record.baseY + plan.height() > maxY)
            throw new IllegalArgumentException("Am Standort ist nicht genug Welthoehe fuer diesen Dungeon.");
        // Arithmetic shift floors negative coordinates to the correct chunk; e.g. a footprint from
        // x 100 to 212 covers chunks 6 to 13.
        minCX = record.x() >> 4;
        maxCX = (record.x() + DungeonPlan.WIDTH - 1) >> 4;
        minCZ = record.z() >> 4;
        maxCZ = (record.z() + DungeonPlan.DEPTH - 1) >> 4;
        cx = minCX;
        cz = minCZ;
        // Total cells visited across all covered chunks, used only as the denominator of progress.
        volume = (maxCX - minCX + 1) * (maxCZ - minCZ + 1) * 256 * (maxY - minY);
        palette = plan.palette().stream().map(Blocks::data).toArray(BlockData[]::new);
    }

    /**
     * Returns true once every chunk is done and false while work remains. maxChanges caps block
     * writes, and eight times maxChanges caps cells scanned in one call. maxNanos is checked only
     * after some work, so each call makes progress.
     */
    boolean tick(int maxChanges, long maxNanos) {
        if (cz > maxCZ) return true;
        long start = System.nanoTime();
        if (held == null) {
            held = world.getChunkAt(cx, cz);
            held.addPluginChunkTicket(plugin);
            // Snapshot taken once, when the chunk is first held; entities arriving later in this
            // chunk's processing are not picked up.
            evacuation = Arrays.stream(held.getEntities()).filter(LivingEntity.class::isInstance).map(LivingEntity.class::cast).toList();
            evacuationCursor = 0;
        }
        int moved = 0;
        // At most 16 entities per call; an unfinished evacuation returns false and resumes from
        // evacuationCursor before any block is changed.
        while (evacuationCursor < evacuation.size() && moved < 16) {
            if (moved > 0 && System.nanoTime() - start >= maxNanos) return false;
            LivingEntity entity = evacuation.get(evacuationCursor++);
            moved++;
            // Only entities inside the footprint and at or above minY are moved; a refused
            // teleport aborts the build with an exception.
            if (entity.isValid() && record.contains(entity.getLocation().getBlockX(), entity.getLocation().getBlockZ()) && entity.getLocation().getY() >= minY && !entity.teleport(waiting))
                throw new IllegalStateException("Eine andere Erweiterung blockiert die Raeumung eines Wesens.");
        }
        if (evacuationCursor < evacuation.size()) return false;
        int changed = 0;
        int scannedThisTick = 0;
        int chunkVolume = 256 * (maxY - minY);
        // Walks the held chunk layer by layer from the top down to minY.
        while (cursor < chunkVolume && changed < maxChanges && scannedThisTick < maxChanges * 8) {
            if (scannedThisTick > 0 && System.nanoTime() - start >= maxNanos) return false;
            int index = cursor++;
            // The cursor packs x in bits 0-3, z in bits 4-7 and the layer above them; e.g. index
            // 300 gives lx 12, lz 2 and layer 1, so y = maxY - 2.
            int lx = index & 15;
            int lz = index >> 4 & 15;
            int y = maxY - 1 - (index >> 8);
            scanned++;
            scannedThisTick++;
            int x = (cx << 4) + lx;
            int z = (cz << 4) + lz;
            // Cells outside the footprint still count as scanned but are never touched.
            if (!record.contains(x, z)) continue;
            // plan.block yields air above the plan's height, so everything up to the build limit
            // over the footprint is cleared.
            String block = plan.block(x - record.x(), y - record.baseY, z - record.z());
            Block actual = held.getBlock(lx, y, lz);
            // Air over air is skipped; every other cell is rewritten, even if it already matches.
            if (block.equals("minecraft:air") && actual.getType().isAir()) continue;
            // The palette index is read only for non-air plan cells, which lie inside the plan;
            // the index formula mirrors DungeonPlan's layout.
            BlockData data = block.equals("minecraft:air") ? palette[0]
                    : palette[plan.paletteIndex(((y - record.baseY) * DungeonPlan.DEPTH + z - record.z()) * DungeonPlan.WIDTH + x - record.x())];
            // false asks Bukkit to skip physics updates while the structure is half built.
            actual.setBlockData(data, false);
            changed++;
        }
        // Chunk finished: release its ticket, then step cx along the row, wrapping to the next cz.
        if (cursor == chunkVolume) {
            close();
            cursor = 0;
            cx++;
            if (cx > maxCX) {
                cx = minCX;
                cz++;
            }
        }
        return cz > maxCZ;
    }

    /**
     * 100L keeps the product in long range; Math.max prevents division by zero.
     */
    int progress() { return (int) (100L * scanned / Math.max(1, volume)); }

    @Override
    public void close() {
        if (held != null) {
            held.removePluginChunkTicket(plugin);
            held = null;
            evacuation = List.of();
            evacuationCursor = 0;
        }
    }
}
