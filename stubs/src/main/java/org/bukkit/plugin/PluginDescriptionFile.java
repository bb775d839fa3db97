// Stand-in for the Bukkit API type org.bukkit.plugin.PluginDescriptionFile (plugin.yml, called members only).
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.*;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final String name, main, version;
    private Map<String, Map<String, Object>> commands = Map.of();
    private List<Permission> permissions = List.of();

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        name = pluginName; version = pluginVersion; main = mainClass;
    }

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        Map<String, Object> map;
        try { map = new Yaml().load(stream); } catch (RuntimeException e) { throw new InvalidDescriptionException(e, "invalid plugin.yml"); }
        if (map == null || map.get("name") == null || map.get("main") == null) throw new InvalidDescriptionException("plugin.yml needs name and main");
        // Names are taken as written here, while Bukkit also rejects names with characters other
        // than letters, digits, space, underscore, dot and hyphen, and turns spaces into
        // underscores.
        name = String.valueOf(map.get("name")); main = String.valueOf(map.get("main"));
        // A missing version gives an empty string in this stub, while Bukkit rejects such a
        // plugin.yml as invalid.
        version = String.valueOf(map.getOrDefault("version", ""));
        Map<String, Map<String, Object>> cmds = new LinkedHashMap<>();
        if (map.get("commands") instanceof Map<?, ?> c)
            c.forEach((k, v) -> cmds.put(String.valueOf(k), v instanceof Map<?, ?> m ? new LinkedHashMap<>((Map<String, Object>) m) : new LinkedHashMap<>()));
        commands = Collections.unmodifiableMap(cmds);
        PermissionDefault def = PermissionDefault.getByName(String.valueOf(map.getOrDefault("default-permission", "op")));
        List<Permission> perms = new ArrayList<>();
        if (map.get("permissions") instanceof Map<?, ?> p) p.forEach((k, v) -> perms.addAll(Permission.loadPermission(String.valueOf(k), v instanceof Map<?, ?> m ? (Map<?, ?>) m : Map.of(), def == null ? PermissionDefault.OP : def)));
        permissions = List.copyOf(perms);
    }


    public String getName() { return name; }
    public String getMain() { return main; }
    public String getVersion() { return version; }
    public String getFullName() { return name + " v" + version; }
    public Map<String, Map<String, Object>> getCommands() { return commands; }
    public List<Permission> getPermissions() { return permissions; }
}
