// Stand-in implementation of org.bukkit.plugin.ServicesManager (providers per service, highest priority first).
package standin.plugin;

import java.util.*;
import org.bukkit.plugin.*;

public final class StandInServicesManager implements ServicesManager {
    private final Map<Class<?>, List<RegisteredServiceProvider<?>>> providers = new HashMap<>();

    /**
     * Registering fires no ServiceRegisterEvent in this stub, unlike Bukkit, which calls it for
     * each new provider.
     */
    @Override public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        List<RegisteredServiceProvider<?>> list = providers.computeIfAbsent(service, k -> new ArrayList<>());
        int at = 0;
        while (at < list.size() && list.get(at).getPriority().compareTo(priority) >= 0) at++;
        list.add(at, new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }
    /**
     * No ServiceUnregisterEvent is fired here for the removed providers, unlike Bukkit, which
     * calls one per provider it drops.
     */
    @Override public synchronized void unregisterAll(Plugin plugin) {
        providers.values().forEach(l -> l.removeIf(r -> r.getPlugin().equals(plugin))); providers.values().removeIf(List::isEmpty);
    }
    @Override public synchronized <T> T load(Class<T> service) {
        RegisteredServiceProvider<T> r = getRegistration(service); return r == null ? null : r.getProvider();
    }
    @SuppressWarnings("unchecked")
    @Override public synchronized <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        List<RegisteredServiceProvider<?>> l = providers.get(service);
        return l == null || l.isEmpty() ? null : (RegisteredServiceProvider<T>) l.get(0);
    }
    @SuppressWarnings("unchecked")
    @Override public synchronized <T> Collection<RegisteredServiceProvider<T>> getRegistrations(Class<T> service) {
        List<RegisteredServiceProvider<T>> out = new ArrayList<>();
        for (RegisteredServiceProvider<?> r : providers.getOrDefault(service, List.of())) out.add((RegisteredServiceProvider<T>) r);
        return Collections.unmodifiableList(out);
    }
}
