/*
 * Builds block data from a specification string, and uses stone bricks instead of tuff bricks when
 * the running server has no TUFF_BRICKS material.
 */
package org.syvovel.theMob.compat;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public final class Blocks {

    private Blocks() {}

    public static BlockData data(String specification) {
        if (specification.equals("minecraft:tuff_bricks") && Material.getMaterial("TUFF_BRICKS") == null) {
            return Bukkit.createBlockData("minecraft:stone_bricks");
        }
        return Bukkit.createBlockData(specification);
    }
}
