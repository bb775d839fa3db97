// Stand-in for the Bukkit API type org.bukkit.configuration.MemorySection ('.'-separated paths, defaults, comments).
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    /** Value of one key plus the comments above it and on its line. */
    protected static final class Entry {
        Object data;
        List<String> comments = List.of(), inline = List.of();
        Entry(Object data) { this.data = data; }
    }

    protected final Map<String, Entry> map = new LinkedHashMap<>();
    private final Configuration root;
    private final ConfigurationSection parent;
    private final String path, fullPath;

    protected MemorySection() {
        if (!(this instanceof Configuration configuration))
            throw new IllegalStateException("Cannot construct a root MemorySection when not a Configuration");
        path = ""; fullPath = ""; parent = null; root = configuration;
    }

    protected MemorySection(ConfigurationSection parent, String path) {
        // A null parent gives a NullPointerException here, where Bukkit rejects it first with an
        // IllegalArgumentException.
        this.parent = parent; this.path = path; this.root = parent.getRoot();
        if (root == null) throw new IllegalStateException("Path cannot be orphaned");
        fullPath = createPath(parent, path);
    }

    @Override public Set<String> getKeys(boolean deep) {
        Set<String> result = new LinkedHashSet<>();
        if (root.options().copyDefaults()) {
            ConfigurationSection defaults = getDefaultSection();
            if (defaults != null) result.addAll(defaults.getKeys(deep));
        }
        mapChildrenKeys(result, this, deep);
        return result;
    }

    @Override public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> result = new LinkedHashMap<>();
        if (root.options().copyDefaults()) {
            ConfigurationSection defaults = getDefaultSection();
            if (defaults != null) result.putAll(defaults.getValues(deep));
        }
        mapChildrenValues(result, this, deep);
        return result;
    }

    @Override public boolean contains(String path) { return contains(path, false); }
    public boolean contains(String path, boolean ignoreDefault) { return (ignoreDefault ? get(path, null) : get(path)) != null; }
    @Override public boolean isSet(String path) { return root.options().copyDefaults() ? contains(path) : get(path, null) != null; }
    public String getCurrentPath() { return fullPath; }
    @Override public String getName() { return path; }
    @Override public Configuration getRoot() { return root; }
    @Override public ConfigurationSection getParent() { return parent; }

    public ConfigurationSection getDefaultSection() {
        Configuration defaults = root.getDefaults();
        return defaults != null && defaults.isConfigurationSection(getCurrentPath()) ? defaults.getConfigurationSection(getCurrentPath()) : null;
    }

    @Override public Object get(String path) { return get(path, getDefault(path)); }

    @Override public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        char sep = root.options().pathSeparator();
        int i1 = -1, i2;
        ConfigurationSection section = this;
        while ((i1 = path.indexOf(sep, i2 = i1 + 1)) != -1) {
            section = section.getConfigurationSection(path.substring(i2, i1));
            if (section == null) return def;
        }
        String key = path.substring(i2);
        if (section == this) {
            Entry entry = map.get(key);
            return entry == null || entry.data == null ? def : entry.data;
        }
        return section.get(key, def);
    }

    /** Walks to the section holding the last key; creates missing sections when create is set. */
    private Object[] locate(String path, boolean create) {
        char sep = root.options().pathSeparator();
        int i1 = -1, i2;
        ConfigurationSection section = this;
        while ((i1 = path.indexOf(sep, i2 = i1 + 1)) != -1) {
            String node = path.substring(i2, i1);
            ConfigurationSection sub = section.getConfigurationSection(node);
            if (sub == null) { if (!create) return null; sub = section.createSection(node); }
            section = sub;
        }
        return new Object[]{section, path.substring(i2)};
    }

    @Override public void set(String path, Object value) {
        if (path.isEmpty()) throw new IllegalArgumentException("Cannot set to an empty path");
        Object[] at = locate(path, value != null);
        if (at == null) return;
        ConfigurationSection section = (ConfigurationSection) at[0];
        String key = (String) at[1];
        if (section != this) { section.set(key, value); return; }
        if (value == null) { map.remove(key); return; }
        Entry entry = map.get(key);
        if (entry == null) map.put(key, new Entry(value)); else entry.data = value;
    }

    @Override public ConfigurationSection createSection(String path) {
        if (path.isEmpty()) throw new IllegalArgumentException("Cannot create section at empty path");
        Object[] at = locate(path, true);
        ConfigurationSection section = (ConfigurationSection) at[0];
        String key = (String) at[1];
        if (section != this) return section.createSection(key);
        ConfigurationSection result = new MemorySection(this, key);
        Entry entry = map.get(key);
        if (entry == null) map.put(key, new Entry(result)); else entry.data = result;
        return result;
    }

    @Override public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def != null ? def.toString() : null);
    }
    @Override public String getString(String path, String def) { Object v = get(path, def); return v != null ? v.toString() : def; }

    @Override public int getInt(String path) { return getInt(path, getDefault(path) instanceof Number n ? n.intValue() : 0); }
    @Override public int getInt(String path, int def) { return get(path, def) instanceof Number n ? n.intValue() : def; }
    public boolean isInt(String path) { return get(path) instanceof Integer; }

    @Override public boolean getBoolean(String path) { return getBoolean(path, getDefault(path) instanceof Boolean b && b); }
    @Override public boolean getBoolean(String path, boolean def) { return get(path, def) instanceof Boolean b ? b : def; }

    public double getDouble(String path) { return getDouble(path, getDefault(path) instanceof Number n ? n.doubleValue() : 0); }
    @Override public double getDouble(String path, double def) { return get(path, def) instanceof Number n ? n.doubleValue() : def; }

    public long getLong(String path) { return getLong(path, getDefault(path) instanceof Number n ? n.longValue() : 0); }
    @Override public long getLong(String path, long def) { return get(path, def) instanceof Number n ? n.longValue() : def; }

    public List<?> getList(String path) { return getList(path, getDefault(path) instanceof List<?> l ? l : null); }
    public List<?> getList(String path, List<?> def) { return get(path, def) instanceof List<?> l ? l : def; }

    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        for (Object o : list(path))
            if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) result.add(String.valueOf(o));
        return result;
    }
    public List<Double> getDoubleList(String path) {
        List<Double> result = new ArrayList<>();
        for (Object o : list(path)) {
            if (o instanceof Number n) result.add(n.doubleValue());
            else if (o instanceof Character c) result.add((double) c);
            else if (o instanceof String s) try { result.add(Double.valueOf(s)); } catch (NumberFormatException ignored) { }
        }
        return result;
    }
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> result = new ArrayList<>();
        for (Object o : list(path)) if (o instanceof Map<?, ?> m) result.add(m);
        return result;
    }
    private List<?> list(String path) { List<?> l = getList(path); return l == null ? List.of() : l; }

    @Override public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }

    @Override public ConfigurationSection getConfigurationSection(String path) {
        Object v = get(path, null);
        if (v != null) return v instanceof ConfigurationSection s ? s : null;
        v = get(path, getDefault(path));
        return v instanceof ConfigurationSection ? createSection(path) : null;
    }

    @Override public List<String> getComments(String path) { Entry e = entry(path); return e == null ? List.of() : e.comments; }
    @Override public List<String> getInlineComments(String path) { Entry e = entry(path); return e == null ? List.of() : e.inline; }
    @Override public void setComments(String path, List<String> comments) {
        Entry e = entry(path);
        if (e != null) e.comments = comments == null ? List.of() : Collections.unmodifiableList(new ArrayList<>(comments));
    }
    @Override public void setInlineComments(String path, List<String> comments) {
        Entry e = entry(path);
        if (e != null) e.inline = comments == null ? List.of() : Collections.unmodifiableList(new ArrayList<>(comments));
    }
    private Entry entry(String path) {
        Object[] at = locate(path, false);
        if (at == null) return null;
        return at[0] instanceof MemorySection s ? s.map.get((String) at[1]) : null;
    }

    protected Object getDefault(String path) {
        Configuration defaults = root.getDefaults();
        return defaults == null ? null : defaults.get(createPath(this, path));
    }

    protected void mapChildrenKeys(Set<String> output, ConfigurationSection section, boolean deep) {
        if (section instanceof MemorySection sec) {
            for (Map.Entry<String, Entry> e : sec.map.entrySet()) {
                output.add(createPath(section, e.getKey(), this));
                if (deep && e.getValue().data instanceof ConfigurationSection child) mapChildrenKeys(output, child, true);
            }
        } else {
            for (Map.Entry<String, Object> e : section.getValues(deep).entrySet()) output.add(createPath(section, e.getKey(), this));
        }
    }

    protected void mapChildrenValues(Map<String, Object> output, ConfigurationSection section, boolean deep) {
        if (section instanceof MemorySection sec) {
            for (Map.Entry<String, Entry> e : sec.map.entrySet()) {
                String child = createPath(section, e.getKey(), this);
                output.remove(child);
                output.put(child, e.getValue().data);
                if (deep && e.getValue().data instanceof ConfigurationSection s) mapChildrenValues(output, s, true);
            }
        } else {
            for (Map.Entry<String, Object> e : section.getValues(deep).entrySet()) output.put(createPath(section, e.getKey(), this), e.getValue());
        }
    }

    public static String createPath(ConfigurationSection section, String key) { return createPath(section, key, section == null ? null : section.getRoot()); }

    public static String createPath(ConfigurationSection section, String key, ConfigurationSection relativeTo) {
        // A null section gives a NullPointerException here, while Bukkit rejects it with an
        // IllegalArgumentException.
        Configuration root = section.getRoot();
        // A section without a root falls back to '.' in this stub, unlike Bukkit, which throws an
        // IllegalStateException for it.
        char sep = root == null ? '.' : root.options().pathSeparator();
        StringBuilder builder = new StringBuilder();
        for (ConfigurationSection p = section; p != null && p != relativeTo; p = p.getParent()) {
            if (builder.length() > 0) builder.insert(0, sep);
            builder.insert(0, p.getName());
        }
        if (key != null && !key.isEmpty()) {
            if (builder.length() > 0) builder.append(sep);
            builder.append(key);
        }
        return builder.toString();
    }

    @Override public String toString() {
        return getClass().getSimpleName() + "[path='" + getCurrentPath() + "', root='" + root.getClass().getSimpleName() + "']";
    }
}
