// Stand-in for the Bukkit API type org.bukkit.event.HandlerList (listeners per event type, priority order).
package org.bukkit.event;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {
    private static final List<HandlerList> ALL = new CopyOnWriteArrayList<>();
    private final EnumMap<EventPriority, List<RegisteredListener>> slots = new EnumMap<>(EventPriority.class);
    private volatile RegisteredListener[] baked;

    public HandlerList() {
        for (EventPriority p : EventPriority.values()) slots.put(p, new ArrayList<>());
        ALL.add(this);
    }
    public synchronized void register(RegisteredListener listener) {
        // A listener registered twice is simply added twice here, whereas Bukkit throws
        // IllegalStateException on a duplicate registration.
        slots.get(listener.getPriority()).add(listener); baked = null;
    }
    public synchronized void unregister(Plugin plugin) {
        for (List<RegisteredListener> l : slots.values()) if (l.removeIf(r -> r.getPlugin().equals(plugin))) baked = null;
    }
    public synchronized void unregister(Listener listener) {
        for (List<RegisteredListener> l : slots.values()) if (l.removeIf(r -> r.getListener() == listener)) baked = null;
    }
    public synchronized RegisteredListener[] getRegisteredListeners() {
        RegisteredListener[] b = baked;
        if (b == null) {
            List<RegisteredListener> all = new ArrayList<>();
            for (List<RegisteredListener> l : slots.values()) all.addAll(l);
            baked = b = all.toArray(new RegisteredListener[0]);
        }
        return b;
    }
    public static void unregisterAll() { for (HandlerList h : ALL) synchronized (h) { for (List<RegisteredListener> l : h.slots.values()) l.clear(); h.baked = null; } }
    public static void unregisterAll(Plugin plugin) { for (HandlerList h : ALL) h.unregister(plugin); }
    public static void unregisterAll(Listener listener) { for (HandlerList h : ALL) h.unregister(listener); }
}
