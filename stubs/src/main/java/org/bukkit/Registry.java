// Stand-in for the Bukkit API type org.bukkit.Registry (the constants the plug-in iterates; read from the stand-in types).
package org.bukkit;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.*;
import org.bukkit.attribute.Attribute;
import org.bukkit.enchantments.Enchantment;

public interface Registry<T extends Keyed> extends Iterable<T> {
    Registry<Sound> SOUNDS = new Constants<>(Sound.class);
    Registry<Attribute> ATTRIBUTE = new Constants<>(Attribute.class);
    Registry<Enchantment> ENCHANTMENT = new Constants<>(Enchantment.class);

    T get(NamespacedKey key);

    /** Registry over an enum's constants or a type's public static constants of its own type. */
    final class Constants<T extends Keyed> implements Registry<T> {
        private final Class<T> type; private List<T> values;
        Constants(Class<T> type) { this.type = type; }
        private synchronized List<T> values() {
            if (values == null) {
                List<T> out = new ArrayList<>();
                if (type.isEnum()) out.addAll(Arrays.asList(type.getEnumConstants()));
                else for (Field f : type.getFields())
                    if (Modifier.isStatic(f.getModifiers()) && type.isAssignableFrom(f.getType())) {
                        try { Object v = f.get(null); if (v != null && !out.contains(v)) out.add(type.cast(v)); } catch (IllegalAccessException ignored) {}
                    }
                values = List.copyOf(out);
            }
            return values;
        }
        @Override public T get(NamespacedKey key) { for (T t : values()) if (t.getKey().equals(key)) return t; return null; }
        @Override public Iterator<T> iterator() { return values().iterator(); }
    }
}
