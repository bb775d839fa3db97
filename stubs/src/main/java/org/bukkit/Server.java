// Stand-in for the Bukkit API type org.bukkit.Server (called members only).
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    Collection<? extends Player> getOnlinePlayers();
    Player getPlayerExact(String name);
    Player getPlayer(UUID id);
    OfflinePlayer[] getOfflinePlayers();
    PluginManager getPluginManager();
    BukkitScheduler getScheduler();
    ServicesManager getServicesManager();
    World getWorld(String name);
    World getWorld(UUID uid);
    Entity getEntity(UUID uuid);
    boolean isPrimaryThread();
    PluginCommand getPluginCommand(String name);
    boolean dispatchCommand(CommandSender sender, String commandLine) throws CommandException;
    ConsoleCommandSender getConsoleSender();
    Inventory createInventory(InventoryHolder owner, int size, String title);
    BlockData createBlockData(Material material);
    BlockData createBlockData(String data);
    org.bukkit.profile.PlayerProfile createPlayerProfile(UUID uniqueId, String name);
    String getResourcePack();
    String getResourcePackHash();
}
