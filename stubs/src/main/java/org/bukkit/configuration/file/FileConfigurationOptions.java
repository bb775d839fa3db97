// Stand-in for the Bukkit API type org.bukkit.configuration.file.FileConfigurationOptions (called members only).
package org.bukkit.configuration.file;

import org.bukkit.configuration.MemoryConfiguration;
import org.bukkit.configuration.MemoryConfigurationOptions;

public class FileConfigurationOptions extends MemoryConfigurationOptions {
    /**
     * This stub has no header setter, so header() always gives null, and saving never writes a
     * header.
     */
    private String header;
    private boolean parseComments = true;

    protected FileConfigurationOptions(MemoryConfiguration configuration) { super(configuration); }
    public String header() { return header; }
    public boolean parseComments() { return parseComments; }
    public FileConfigurationOptions parseComments(boolean value) { parseComments = value; return this; }
}
