package org.syvovel.theMob.dungeon;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** Position and block layout of a dungeon's exit altar. */
public final class AltarLayout {
    /**
     * A record whose stored altar version differs from this value is rebuilt. Raising it makes
     * every existing altar rebuild once.
     */
    public static final int VERSION = 1;

    /**
     * Offsets from the dungeon origin. y is added to the dungeon's base height.
     */
    public record Pos(int x, int y, int z) {
    }

    private AltarLayout() {
    }

    /**
     * Picks a room other than the entrance and the main halls, preferring the boss chamber, then
     * the highest level, then the lowest z and x; the altar sits three blocks off that room's
     * centre in x and in z.
     */
    static Optional<Pos> choose(List<DungeonPlan.Room> rooms) {
        return rooms.stream()
                .filter(r -> r.level() > 0 && !r.name().equals("Haupthalle"))
                .max(Comparator.comparingInt((DungeonPlan.Room r) -> r.name().equals("Bosskammer") ? 1 : 0)
                        .thenComparingInt(DungeonPlan.Room::level)
                        .thenComparingInt(r -> -r.z()).thenComparingInt(r -> -r.x()))
                .map(r -> new Pos(r.x() + 3, r.y(), r.z() + 3));
    }

    /**
     * Five-by-five blackstone floor with a chiseled rim, cleared air above it, crying obsidian
     * with soul lanterns on the corners and an enchanting table in the center.
     */
    static Map<Pos, String> blocks(Pos center) {
        Map<Pos, String> blocks = new LinkedHashMap<>();
        for (int z = -2; z <= 2; z++) for (int x = -2; x <= 2; x++) {
            blocks.put(new Pos(center.x + x, center.y - 1, center.z + z),
                    Math.abs(x) == 2 || Math.abs(z) == 2 ? "minecraft:chiseled_polished_blackstone"
                            : "minecraft:polished_blackstone_bricks");
            // Four layers of air start at the center's own height. The corner and center blocks
            // written below overwrite some of these entries, so they must come after this loop.
            for (int y = 0; y < 4; y++) blocks.put(new Pos(center.x + x, center.y + y, center.z + z), "minecraft:air");
        }
        // The four corners of the 5x5 square get crying obsidian at center height and a lantern on
        // top.
        for (int x : new int[]{-2, 2}) for (int z : new int[]{-2, 2}) {
            blocks.put(new Pos(center.x + x, center.y, center.z + z), "minecraft:crying_obsidian");
            blocks.put(new Pos(center.x + x, center.y + 1, center.z + z), "minecraft:soul_lantern");
        }
        // The last put wins, so the table replaces the air entry at the center. The map ends with
        // 125 positions: 25 floor and 100 above it.
        blocks.put(center, "minecraft:enchanting_table");
        return Collections.unmodifiableMap(blocks);
    }
}
