// Stand-in for the Bukkit API type org.bukkit.plugin.PluginDescriptionFile (plugin.yml, called members only).
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.*;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final String name, main, version;
    private String apiVersion;
    private List<String> softDepend = List.of();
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
        name = String.valueOf(map.get("name")); main = String.valueOf(map.get("main"));
        version = String.valueOf(map.getOrDefault("version", ""));
        apiVersion = map.get("api-version") == null ? null : String.valueOf(map.get("api-version"));
        softDepend = strings(map.get("softdepend"));
        Map<String, Map<String, Object>> cmds = new LinkedHashMap<>();
        if (map.get("commands") instanceof Map<?, ?> c)
            c.forEach((k, v) -> cmds.put(String.valueOf(k), v instanceof Map<?, ?> m ? new LinkedHashMap<>((Map<String, Object>) m) : new LinkedHashMap<>()));
        commands = Collections.unmodifiableMap(cmds);
        PermissionDefault def = PermissionDefault.getByName(String.valueOf(map.getOrDefault("default-permission", "op")));
        List<Permission> perms = new ArrayList<>();
        if (map.get("permissions") instanceof Map<?, ?> p) p.forEach((k, v) -> perms.addAll(Permission.loadPermission(String.valueOf(k), v instanceof Map<?, ?> m ? (Map<?, ?>) m : Map.of(), def == null ? PermissionDefault.OP : def)));
        permissions = List.copyOf(perms);
    }

    private static List<String> strings(Object list) {
        List<String> out = new ArrayList<>();
        if (list instanceof Collection<?> c) c.forEach(o -> out.add(String.valueOf(o))); else if (list != null) out.add(String.valueOf(list));
        return List.copyOf(out);
    }

    public String getName() { return name; }
    public String getMain() { return main; }
    public String getVersion() { return version; }
    public String getFullName() { return name + " v" + version; }
    public String getAPIVersion() { return apiVersion; }
    public List<String> getSoftDepend() { return softDepend; }
    public Map<String, Map<String, Object>> getCommands() { return commands; }
    public List<Permission> getPermissions() { return permissions; }
}
