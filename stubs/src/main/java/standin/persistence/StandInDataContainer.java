// Stand-in for the server's persistent data container (org.bukkit.persistence.PersistentDataContainer), in memory.
package standin.persistence;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** Stores each value as its primitive (a tag); has/get check the primitive type like the server does. */
public class StandInDataContainer implements PersistentDataContainer, PersistentDataAdapterContext {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public StandInDataContainer() {}

    /** Deep copy: arrays and nested containers are copied too. */
    public StandInDataContainer copy() {
        StandInDataContainer copy = new StandInDataContainer();
        values.forEach((k, v) -> copy.values.put(k, copyValue(v)));
        return copy;
    }

    private static Object copyValue(Object v) {
        if (v instanceof byte[] a) return a.clone();
        if (v instanceof int[] a) return a.clone();
        if (v instanceof long[] a) return a.clone();
        if (v instanceof StandInDataContainer c) return c.copy();
        if (v instanceof PersistentDataContainer other) { StandInDataContainer c = new StandInDataContainer(); other.copyTo(c, true); return c; }
        return v;
    }

    @Override public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        // A null key, type or value throws NullPointerException here, whereas the server's
        // container rejects each of them with IllegalArgumentException.
        Objects.requireNonNull(key, "key"); Objects.requireNonNull(type, "type"); Objects.requireNonNull(value, "value");
        P primitive = type.toPrimitive(value, this);
        if (!type.getPrimitiveType().isInstance(primitive)) throw new IllegalArgumentException("Not a " + type.getPrimitiveType().getSimpleName());
        values.put(key, copyValue(primitive));
    }

    @Override public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        // This stub does not check the key for null, so a null key just gives false, while the
        // server's container throws IllegalArgumentException for it.
        Object v = values.get(key);
        return v != null && type.getPrimitiveType().isInstance(v);
    }


    @Override public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        // A null key throws NullPointerException here rather than the server's
        // IllegalArgumentException.
        Object v = values.get(Objects.requireNonNull(key, "key"));
        if (v == null) return null;
        if (!type.getPrimitiveType().isInstance(v))
            throw new IllegalArgumentException("The found tag instance (" + v.getClass().getSimpleName() + ") cannot store " + type.getPrimitiveType().getSimpleName());
        C complex = type.fromPrimitive(type.getPrimitiveType().cast(copyValue(v)), this);
        if (!type.getComplexType().isInstance(complex)) throw new IllegalArgumentException("Not a " + type.getComplexType().getSimpleName());
        return complex;
    }

    @Override public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue) {
        C value = get(key, type);
        return value != null ? value : defaultValue;
    }

    /**
     * Keys come back in insertion order here, whereas the server's container builds its key set
     * with no set order.
     */
    @Override public Set<NamespacedKey> getKeys() { return Collections.unmodifiableSet(new LinkedHashSet<>(values.keySet())); }
    @Override public void remove(NamespacedKey key) { values.remove(key); }
    public boolean isEmpty() { return values.isEmpty(); }

    @Override public void copyTo(PersistentDataContainer other, boolean replace) {
        if (!(other instanceof StandInDataContainer target)) throw new IllegalArgumentException("Foreign container");
        values.forEach((k, v) -> { if (replace || !target.values.containsKey(k)) target.values.put(k, copyValue(v)); });
    }

    @Override public PersistentDataAdapterContext getAdapterContext() { return this; }
    @Override public PersistentDataContainer newPersistentDataContainer() { return new StandInDataContainer(); }

    @Override public boolean equals(Object o) {
        if (!(o instanceof StandInDataContainer other) || !values.keySet().equals(other.values.keySet())) return false;
        for (Map.Entry<NamespacedKey, Object> e : values.entrySet())
            if (!Objects.deepEquals(e.getValue(), other.values.get(e.getKey()))) return false;
        return true;
    }

    @Override public int hashCode() {
        int h = 0;
        for (Map.Entry<NamespacedKey, Object> e : values.entrySet()) h += e.getKey().hashCode() ^ Arrays.deepHashCode(new Object[] {e.getValue()});
        return h;
    }

    @Override public String toString() { return "StandInDataContainer" + values.keySet(); }
}
