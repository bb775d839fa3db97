// Stand-in for the Bukkit API type org.bukkit.block.BlockFace (called members only).
package org.bukkit.block;

public enum BlockFace {
    /**
     * Bukkit also has NORTH, SOUTH and the diagonal faces, but only these five exist here.
     */
    EAST(1, 0, 0), WEST(-1, 0, 0), UP(0, 1, 0), DOWN(0, -1, 0), SELF(0, 0, 0);

    private final int modX, modY, modZ;

    BlockFace(int modX, int modY, int modZ) { this.modX = modX; this.modY = modY; this.modZ = modZ; }

    public int getModX() { return modX; }
    public int getModY() { return modY; }
    public int getModZ() { return modZ; }
}
