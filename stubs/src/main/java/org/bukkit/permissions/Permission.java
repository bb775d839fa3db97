// Stand-in for the Bukkit API type org.bukkit.permissions.Permission (called members only).
package org.bukkit.permissions;

import java.util.*;

public class Permission {
    private final String name; private final PermissionDefault def;
    private final Map<String, Boolean> children;
    public Permission(String name, String description, PermissionDefault defaultValue, Map<String, Boolean> children) {
        this.name = name;
        this.def = defaultValue == null ? PermissionDefault.OP : defaultValue; this.children = children == null ? new LinkedHashMap<>() : children;
    }
    public String getName() { return name; }
    public PermissionDefault getDefault() { return def; }
    public Map<String, Boolean> getChildren() { return children; }

    /** Reads one plugin.yml permission node; nested child definitions become permissions too. */
    public static List<Permission> loadPermission(String name, Map<?, ?> data, PermissionDefault def) {
        List<Permission> out = new ArrayList<>();
        // Unknown default values fall back to the inherited default here; Bukkit throws
        // IllegalArgumentException for them.
        PermissionDefault d = data.get("default") == null ? def : Optional.ofNullable(PermissionDefault.getByName(String.valueOf(data.get("default")))).orElse(def);
        Map<String, Boolean> children = new LinkedHashMap<>();
        Object c = data.get("children");
        // Any child value except false counts as true here; Bukkit throws for values that are not
        // boolean.
        if (c instanceof Map<?, ?> m) m.forEach((k, v) -> {
            if (v instanceof Map<?, ?> sub) { out.addAll(loadPermission(String.valueOf(k), sub, d)); children.put(String.valueOf(k), true); }
            else children.put(String.valueOf(k), !Boolean.FALSE.equals(v));
        });
        else if (c instanceof Collection<?> l) l.forEach(k -> children.put(String.valueOf(k), true));
        out.add(0, new Permission(name, (String) data.get("description"), d, children));
        return out;
    }
}
