// Stand-in for the Bukkit API type org.bukkit.metadata.MetadataValueAdapter (called members only).
package org.bukkit.metadata;

import java.lang.ref.WeakReference;
import org.bukkit.plugin.Plugin;

public abstract class MetadataValueAdapter implements MetadataValue {
    protected final WeakReference<Plugin> owningPlugin;

    protected MetadataValueAdapter(Plugin owningPlugin) {
        if (owningPlugin == null) throw new IllegalArgumentException("owningPlugin cannot be null");
        this.owningPlugin = new WeakReference<>(owningPlugin);
    }
    @Override public Plugin getOwningPlugin() { return owningPlugin.get(); }
    @Override public boolean asBoolean() {
        Object v = value();
        // Other non-null values give false in this stub; Bukkit gives true.
        return v instanceof Boolean b ? b : v instanceof Number n ? n.intValue() != 0 : v instanceof String s && Boolean.parseBoolean(s);
    }
}
