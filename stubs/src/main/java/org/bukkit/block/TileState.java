// Stand-in for the Bukkit API type org.bukkit.block.TileState (called members only).
package org.bukkit.block;

import org.bukkit.persistence.PersistentDataHolder;

public interface TileState extends BlockState, PersistentDataHolder { }
