// Stand-in for the Bukkit API type org.bukkit.World (called members only).
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public interface World {
    String getName();
    UUID getUID();
    int getMinHeight();
    int getMaxHeight();
    WorldBorder getWorldBorder();

    Block getBlockAt(int x, int y, int z);
    Block getBlockAt(Location location);
    int getHighestBlockYAt(int x, int z);
    int getHighestBlockYAt(Location location);
    int getHighestBlockYAt(int x, int z, HeightMap heightMap);
    Block getHighestBlockAt(Location location);

    Chunk getChunkAt(int x, int z);
    Chunk getChunkAt(Location location);
    boolean isChunkLoaded(int x, int z);

    Entity spawnEntity(Location location, EntityType type);
    List<Entity> getEntities();
    List<LivingEntity> getLivingEntities();
    List<Player> getPlayers();
    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);

    void playSound(Location location, Sound sound, float volume, float pitch);
    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);

}
