/*
 * Holds a dungeon layout in memory as a byte grid of palette indices over a fixed 113 by 133
 * footprint, along with the rooms, altar and walkway cells recorded during generation. Generators
 * register block names with id, fill cells with put or box, and record features with room, path
 * and addAltar. finish must run last: it prunes walkway cells that cannot be walked on, enforces a
 * minimum path length, and builds the per-chunk lists of non-air positions behind chunks and
 * blockCount. Cells are addressed either by coordinates or by a flat position ordered x fastest,
 * then z, then y.
 */
package org.syvovel.theMob.dungeon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DungeonPlan {
    public record Room(int level, int x, int y, int z, String name) {}
    /**
     * One 16 by 16 column in plan-local chunk coordinates, listing the flat positions of its
     * non-air cells in ascending order.
     */
    public record Chunk(int x, int z, int[] positions) {}

    public static final int WIDTH = 113;
    public static final int DEPTH = 133;
    public static final int BASE_Y = 64;
    public static final int LEVEL_HEIGHT = 12;

    private final DungeonStyle style;
    private final long seed;
    private final int levels;
    private final int height;
    private final byte[] blocks;
    private final List<String> palette = new ArrayList<>(List.of("minecraft:air"));
    private final Map<String, Byte> ids = new HashMap<>();
    private final List<Room> rooms = new ArrayList<>();
    /**
     * Null until finish runs.
     */
    private List<Chunk> chunks;
    private int blockCount;
    /**
     * A set, so a repeated cell counts once toward pathLength.
     */
    private final Set<Integer> paths = new HashSet<>();
    private AltarLayout.Pos altar;

    public AltarLayout.Pos altar() { return altar; }
    void addAltar() {
        // Throws if AltarLayout finds no suitable room; the altar blocks then overwrite whatever
        // the plan held there.
        altar = AltarLayout.choose(rooms).orElseThrow();
        AltarLayout.blocks(altar).forEach((p, block) -> put(p.x(), p.y(), p.z(), id(block)));
    }

    DungeonPlan(DungeonStyle style, long seed, int levels) {
        this.style = style;
        this.seed = seed;
        this.levels = levels;
        // Eight layers below the first floor, twelve per level and ten above; e.g. 3 levels give
        // 54 layers.
        height = 8 + levels * LEVEL_HEIGHT + 10;
        blocks = new byte[WIDTH * DEPTH * height];
        ids.put(palette.get(0), (byte) 0);
    }

    public DungeonStyle style() { return style; }
    public long seed() { return seed; }
    public int levels() { return levels; }
    public int height() { return height; }
    public int blockCount() { return blockCount; }
    public int pathLength() { return paths.size(); }
    public Set<Integer> pathPositions() { return Set.copyOf(paths); }
    public List<Room> rooms() { return List.copyOf(rooms); }
    public List<String> palette() { return List.copyOf(palette); }
    public List<Chunk> chunks() { return chunks; }
    /**
     * y offset of a level's floor inside the plan; level 0 sits at 8.
     */
    public static int floor(int level) { return 8 + level * LEVEL_HEIGHT; }
    /**
     * Decoders are the inverse of index; e.g. position 113*133 + 114 gives x 1, z 1, y 1.
     */
    public static int x(int position) { return position % WIDTH; }
    public static int z(int position) { return position / WIDTH % DEPTH; }
    public static int y(int position) { return position / (WIDTH * DEPTH); }
    private int index(int x, int y, int z) { return (y * DEPTH + z) * WIDTH + x; }

    byte id(String block) {
        // Each new name takes the next slot; the 255-entry cap keeps indices within an unsigned
        // byte, and index 0 stays air.
        return ids.computeIfAbsent(block, key -> {
            if (palette.size() >= 255) throw new IllegalStateException("Dungeon palette too large");
            byte value = (byte) palette.size();
            palette.add(key);
            return value;
        });
    }

    public String block(int x, int y, int z) {
        // Reads outside the plan report air, whereas put rejects such writes.
        if (x < 0 || x >= WIDTH || z < 0 || z >= DEPTH || y < 0 || y >= height) return "minecraft:air";
        return palette.get(Byte.toUnsignedInt(blocks[index(x, y, z)]));
    }

    /**
     * position must be a flat index in this layout; only the array's own bounds check applies.
     */
    public int paletteIndex(int position) { return Byte.toUnsignedInt(blocks[position]); }

    void put(int x, int y, int z, byte block) {
        if (x < 0 || x >= WIDTH || z < 0 || z >= DEPTH || y < 0 || y >= height)
            throw new IllegalArgumentException("Dungeon block outside reserved bounds");
        blocks[index(x, y, z)] = block;
    }

    void box(int x1, int y1, int z1, int x2, int y2, int z2, byte block) {
        // Corners are inclusive and filled y, then z, then x; a reversed range writes nothing.
        for (int y = y1; y <= y2; y++) for (int z = z1; z <= z2; z++) for (int x = x1; x <= x2; x++) put(x, y, z, block);
    }

    void room(Room room) { rooms.add(room); }
    void path(int x, int y, int z) { paths.add(index(x, y, z)); }

    /**
     * The order of the || tests matters: the top-layer and bottom-layer checks run before the
     * reads above and below, so those reads stay inside the array.
     */
    void finish() {
        // Keep only walkable path cells: air with air above and a solid block below.
        paths.removeIf(p -> y(p) + 1 >= height || blocks[p] != 0 || blocks[p + WIDTH * DEPTH] != 0 || y(p) == 0 || blocks[p - WIDTH * DEPTH] == 0);
        // Fewer than 500 walkable cells after pruning aborts the plan.
        if (pathLength() < 500) throw new IllegalStateException("Dungeon paths shorter than 500 blocks");
        List<Chunk> result = new ArrayList<>();
        // Eight chunk columns cover x 0-127 and nine cover z 0-143, enough for 113 by 133; the min
        // bounds clip the last partial column.
        for (int cz = 0; cz <= 8; cz++) for (int cx = 0; cx <= 7; cx++) {
            int[] positions = new int[256 * height];
            int count = 0;
            for (int y = 0; y < height; y++) for (int z = cz * 16; z < Math.min(DEPTH, (cz + 1) * 16); z++)
                for (int x = cx * 16; x < Math.min(WIDTH, (cx + 1) * 16); x++) {
                    int position = index(x, y, z);
                    if (blocks[position] != 0) positions[count++] = position;
                }
            if (count > 0) result.add(new Chunk(cx, cz, Arrays.copyOf(positions, count)));
            // blockCount sums non-air cells over all chunks.
            blockCount += count;
        }
        // Immutable, so callers of chunks cannot alter the list.
        chunks = List.copyOf(result);
    }
}
