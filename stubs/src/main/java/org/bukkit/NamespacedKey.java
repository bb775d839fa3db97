// Stand-in for the Bukkit API type org.bukkit.NamespacedKey (called members only).
package org.bukkit;

import java.util.Locale;
import java.util.regex.Pattern;
import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    public static final String MINECRAFT = "minecraft";
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9._-]+");
    private static final Pattern KEY = Pattern.compile("[a-z0-9/._-]+");
    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        if (namespace == null || !NAMESPACE.matcher(namespace).matches()) throw new IllegalArgumentException("Invalid namespace. Must be [a-z0-9._-]: " + namespace);
        if (key == null || !KEY.matcher(key).matches()) throw new IllegalArgumentException("Invalid key. Must be [a-z0-9/._-]: " + key);
        this.namespace = namespace;
        this.key = key;
        if (toString().length() > 32767) throw new IllegalArgumentException("NamespacedKey must be less than 32768 characters");
    }

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    public String getNamespace() { return namespace; }
    public String getKey() { return key; }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey(MINECRAFT, key); }

    public static NamespacedKey fromString(String string, Plugin defaultNamespace) {
        if (string == null || string.isEmpty()) throw new IllegalArgumentException("Input string must not be empty or null");
        String[] parts = string.split(":", 3);
        if (parts.length > 2) return null;
        String key = parts.length == 2 ? parts[1] : parts[0];
        if (!KEY.matcher(key).matches()) return null;
        if (parts.length == 1) return defaultNamespace != null ? new NamespacedKey(defaultNamespace, key) : minecraft(key);
        if (parts[0].isEmpty()) return defaultNamespace != null ? new NamespacedKey(defaultNamespace, key) : minecraft(key);
        return NAMESPACE.matcher(parts[0]).matches() ? new NamespacedKey(parts[0], key) : null;
    }

    public static NamespacedKey fromString(String key) { return fromString(key, null); }

    @Override public boolean equals(Object o) {
        return o instanceof NamespacedKey other && namespace.equals(other.namespace) && key.equals(other.key);
    }

    @Override public int hashCode() { return 47 * (329 + namespace.hashCode()) + key.hashCode(); }
    @Override public String toString() { return namespace + ":" + key; }
}
