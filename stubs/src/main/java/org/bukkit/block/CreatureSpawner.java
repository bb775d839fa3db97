// Stand-in for the Bukkit API type org.bukkit.block.CreatureSpawner (called members only).
package org.bukkit.block;


public interface CreatureSpawner extends TileState {
}
