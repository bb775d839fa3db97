// Stand-in for the Bukkit API type org.bukkit.configuration.Configuration (called members only).
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {
    Configuration getDefaults();
    ConfigurationOptions options();
}
