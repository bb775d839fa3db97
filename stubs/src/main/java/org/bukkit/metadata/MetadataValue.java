// Stand-in for the Bukkit API type org.bukkit.metadata.MetadataValue (called members only).
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
    Object value();
    boolean asBoolean();
    Plugin getOwningPlugin();
}
