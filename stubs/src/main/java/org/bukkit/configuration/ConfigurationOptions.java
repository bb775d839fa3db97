// Stand-in for the Bukkit API type org.bukkit.configuration.ConfigurationOptions (called members only).
package org.bukkit.configuration;

public class ConfigurationOptions {
    /**
     * This stub has no setters, so the separator stays '.' and copyDefaults stays false; in Bukkit
     * both can be changed through the options.
     */
    private char pathSeparator = '.';
    private boolean copyDefaults;

    protected ConfigurationOptions(Configuration configuration) { }
    public char pathSeparator() { return pathSeparator; }
    public boolean copyDefaults() { return copyDefaults; }
}
