/*
 * Sets up progression when the server starts: it loads the config, and if it is enabled builds the
 * item key registry and factory, then registers the equipment poller.
 */
package org.syvovel.theMob.progression;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public final class ProgressionBootstrap {

    private final ProgressionConfig config;

    public ProgressionBootstrap(Plugin plugin, PlayerProgressionManager playerStates) {
        this.config = new ProgressionConfig(plugin);
        if (!config.isEnabled()) return;

        ItemKeyRegistry keys = new ItemKeyRegistry(plugin);
        CustomItemFactory factory = new CustomItemFactory(keys);

        // Without a player-state manager, no EquipListener is built, so no equip polling runs.
        if (playerStates == null) return;

        Bukkit.getPluginManager().registerEvents(new EquipListener(plugin, factory, playerStates), plugin);
    }
}
