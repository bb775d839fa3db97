// Stand-in for the Bukkit API type org.bukkit.configuration.MemoryConfigurationOptions (called members only).
package org.bukkit.configuration;

public class MemoryConfigurationOptions extends ConfigurationOptions {
    protected MemoryConfigurationOptions(MemoryConfiguration configuration) { super(configuration); }
}
