/*
 * Registers a handler for an event class looked up by name, so the plugin can listen to events the
 * running server may lack. It returns true once registered, and false when there is no server, the
 * plugin is disabled, or the class is absent.
 */
package org.syvovel.theMob.compat;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;

public final class OptionalEvents {

    private OptionalEvents() {}

    public static boolean bind(
            Plugin plugin,
            Listener listener,
            String className,
            EventPriority priority,
            boolean ignoreCancelled,
            Consumer<Event> consumer
    ) {
        if (Bukkit.getServer() == null || !plugin.isEnabled()) {
            return false;
        }

        try {
            Class<? extends Event> eventType = Class.forName(className, false, Bukkit.class.getClassLoader())
                    .asSubclass(Event.class);
            // The listener argument is ignored, and the event reaches the consumer uncast.
            EventExecutor executor = (ignoredListener, event) -> consumer.accept(event);
            Bukkit.getPluginManager().registerEvent(
                    eventType,
                    listener,
                    priority,
                    executor,
                    plugin,
                    ignoreCancelled
            );
            return true;
        } catch (ClassNotFoundException legacyServer) {
            return false;
        }
    }
}
