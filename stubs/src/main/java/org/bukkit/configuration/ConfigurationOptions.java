// Stand-in for the Bukkit API type org.bukkit.configuration.ConfigurationOptions (called members only).
package org.bukkit.configuration;

public class ConfigurationOptions {
    private final Configuration configuration;
    private char pathSeparator = '.';
    private boolean copyDefaults;

    protected ConfigurationOptions(Configuration configuration) { this.configuration = configuration; }
    public Configuration configuration() { return configuration; }
    public char pathSeparator() { return pathSeparator; }
    public ConfigurationOptions pathSeparator(char value) { pathSeparator = value; return this; }
    public boolean copyDefaults() { return copyDefaults; }
    public ConfigurationOptions copyDefaults(boolean value) { copyDefaults = value; return this; }
}
