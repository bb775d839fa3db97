// Stand-in for the Bukkit API type org.bukkit.block.BlockState (called members only).
package org.bukkit.block;

public interface BlockState {
    boolean update();
}
