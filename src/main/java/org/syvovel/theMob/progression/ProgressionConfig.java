/*
 * Reads the progression switch from the plugin's current configuration on every call, so a
 * reloaded config takes effect without rebuilding this object. A missing key counts as enabled.
 */
package org.syvovel.theMob.progression;

import org.bukkit.plugin.Plugin;

public final class ProgressionConfig {
    private final Plugin plugin;

    public ProgressionConfig(Plugin plugin) {
        this.plugin = plugin;
    }

    public boolean isEnabled() {
        return plugin.getConfig().getBoolean("progression.enabled", true);
    }
}
