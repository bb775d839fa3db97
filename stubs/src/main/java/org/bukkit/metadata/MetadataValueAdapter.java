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
    private Number number() { Object v = value(); return v instanceof Number n ? n : v instanceof Boolean b ? (b ? 1 : 0) : 0; }
    @Override public int asInt() { return number().intValue(); }
    @Override public float asFloat() { return number().floatValue(); }
    @Override public double asDouble() { return number().doubleValue(); }
    @Override public long asLong() { return number().longValue(); }
    @Override public short asShort() { return number().shortValue(); }
    @Override public byte asByte() { return number().byteValue(); }
    @Override public boolean asBoolean() {
        Object v = value();
        return v instanceof Boolean b ? b : v instanceof Number n ? n.intValue() != 0 : v instanceof String s && Boolean.parseBoolean(s);
    }
    @Override public String asString() { Object v = value(); return v == null ? "" : v.toString(); }
}
