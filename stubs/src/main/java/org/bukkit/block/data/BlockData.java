// Stand-in for the Bukkit API type org.bukkit.block.data.BlockData (called members only).
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData extends Cloneable {
    Material getMaterial();
    BlockData clone();
}
