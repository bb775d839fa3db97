// Stand-in for the Bukkit API type org.bukkit.configuration.MemoryConfiguration (called members only).
package org.bukkit.configuration;

import java.util.Map;

public class MemoryConfiguration extends MemorySection implements Configuration {
    protected Configuration defaults;
    protected MemoryConfigurationOptions options;

    public MemoryConfiguration() { }
    public MemoryConfiguration(Configuration defaults) { this.defaults = defaults; }

    @Override public void addDefault(String path, Object value) {
        if (defaults == null) defaults = new MemoryConfiguration();
        defaults.set(path, value);
    }
    @Override public void addDefaults(Map<String, Object> values) { values.forEach(this::addDefault); }
    @Override public void addDefaults(Configuration values) {
        for (Map.Entry<String, Object> e : values.getValues(true).entrySet())
            if (!(e.getValue() instanceof ConfigurationSection)) addDefault(e.getKey(), e.getValue());
    }
    @Override public void setDefaults(Configuration defaults) {
        if (defaults == null) throw new IllegalArgumentException("Defaults may not be null");
        this.defaults = defaults;
    }
    @Override public Configuration getDefaults() { return defaults; }
    @Override public ConfigurationSection getParent() { return null; }
    @Override public MemoryConfigurationOptions options() {
        if (options == null) options = new MemoryConfigurationOptions(this);
        return options;
    }
}
