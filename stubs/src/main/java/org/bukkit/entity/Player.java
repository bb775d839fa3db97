// Stand-in for the Bukkit API type org.bukkit.entity.Player (called members only).
package org.bukkit.entity;

import java.util.UUID;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.OfflinePlayer;

public interface Player extends HumanEntity, OfflinePlayer {
    @Override String getName();
    @Override UUID getUniqueId();
    String getDisplayName();
    boolean isSneaking();
    boolean performCommand(String command);
    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);
    void setResourcePack(String url, byte[] hash, String prompt, boolean force);
    void addResourcePack(UUID id, String url, byte[] hash, String prompt, boolean force);
    Spigot spigot();

    class Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent... components) { throw new UnsupportedOperationException("Not supported yet."); }
    }
}
