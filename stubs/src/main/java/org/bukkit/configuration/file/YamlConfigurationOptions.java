// Stand-in for the Bukkit API type org.bukkit.configuration.file.YamlConfigurationOptions (called members only).
package org.bukkit.configuration.file;

public class YamlConfigurationOptions extends FileConfigurationOptions {
    /**
     * This stub has no setters, so indent stays 2 and width stays 80.
     */
    private int indent = 2, width = 80;

    protected YamlConfigurationOptions(YamlConfiguration configuration) { super(configuration); }
    @Override public YamlConfigurationOptions parseComments(boolean value) { super.parseComments(value); return this; }
    public int indent() { return indent; }
    public int width() { return width; }
}
