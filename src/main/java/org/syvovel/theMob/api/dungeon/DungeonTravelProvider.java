/*
 * Lists a player's travel destinations for a dungeon and travels to one chosen by its id.
 */
package org.syvovel.theMob.api.dungeon;

import java.util.List;

import org.bukkit.entity.Player;

public interface DungeonTravelProvider {
    List<DungeonTravelTarget> destinations(Player player, String dungeonId);

    boolean travel(Player player, String dungeonId, String destinationId);
}
