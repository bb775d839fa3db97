// Stand-in for the Bukkit API type org.bukkit.entity.Player (called members only).
package org.bukkit.entity;

import java.util.UUID;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.plugin.Plugin;

public interface Player extends HumanEntity, OfflinePlayer {
    @Override String getName();
    @Override UUID getUniqueId();
    String getDisplayName();
    void setDisplayName(String name);
    boolean isSneaking();
    void setSneaking(boolean sneak);
    boolean isSprinting();
    boolean isFlying();
    void setFlying(boolean value);
    boolean getAllowFlight();
    void setAllowFlight(boolean flight);
    boolean performCommand(String command);
    void chat(String msg);
    void kickPlayer(String message);
    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);
    @Deprecated void sendActionBar(String message);
    void playSound(Location location, Sound sound, float volume, float pitch);
    void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch);
    void playSound(Entity entity, Sound sound, float volume, float pitch);
    Location getRespawnLocation();
    void setRespawnLocation(Location location);
    Location getBedSpawnLocation();
    void updateInventory();
    int getLevel();
    void setLevel(int level);
    float getExp();
    void setExp(float exp);
    void giveExp(int amount);
    int getTotalExperience();
    int getFoodLevel();
    void setFoodLevel(int value);
    boolean canSee(Entity entity);
    void hideEntity(Plugin plugin, Entity entity);
    void showEntity(Plugin plugin, Entity entity);
    void setResourcePack(String url, byte[] hash, String prompt, boolean force);
    void addResourcePack(UUID id, String url, byte[] hash, String prompt, boolean force);
    void removeResourcePack(UUID id);
    Spigot spigot();

    class Spigot {
        public void sendMessage(BaseComponent component) { sendMessage(new BaseComponent[] {component}); }
        public void sendMessage(BaseComponent... components) { throw new UnsupportedOperationException("Not supported yet."); }
        public void sendMessage(ChatMessageType position, BaseComponent component) { sendMessage(position, new BaseComponent[] {component}); }
        public void sendMessage(ChatMessageType position, BaseComponent... components) { throw new UnsupportedOperationException("Not supported yet."); }
    }
}
