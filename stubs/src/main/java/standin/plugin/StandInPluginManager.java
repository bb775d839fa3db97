// Stand-in implementation of org.bukkit.plugin.PluginManager: plug-in registry, permissions from plugin.yml, event dispatch.
package standin.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.*;
import java.util.logging.*;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.event.*;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;

public final class StandInPluginManager implements PluginManager {
    /** Construction data handed to the JavaPlugin constructor (the real loader passes it through its class loader). */
    public record Init(Server server, PluginDescriptionFile description, File dataFolder, File file, ClassLoader loader) {}
    public static final ThreadLocal<Init> INIT = new ThreadLocal<>();

    private final Map<String, Plugin> plugins = Collections.synchronizedMap(new LinkedHashMap<>());

    /** A logger printing "[Name] message" (level and stack trace for warnings and errors) to stdout. */
    public static Logger logger(String name) {
        Logger logger = Logger.getLogger("standin." + name + "#" + System.identityHashCode(new Object()));
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                String msg = r.getMessage();
                if (r.getParameters() != null && msg != null) try { msg = java.text.MessageFormat.format(msg, r.getParameters()); } catch (IllegalArgumentException ignored) {}
                StringBuilder out = new StringBuilder("[").append(name).append("] ");
                if (r.getLevel().intValue() > Level.INFO.intValue()) out.append(r.getLevel().getName()).append(": ");
                out.append(msg);
                synchronized (System.out) {
                    System.out.println(out);
                    if (r.getThrown() != null) r.getThrown().printStackTrace(System.out);
                    System.out.flush();
                }
            }
            @Override public void flush() { System.out.flush(); }
            @Override public void close() {}
        });
        return logger;
    }

    public void add(Plugin plugin) {
        if (plugins.putIfAbsent(plugin.getName().toLowerCase(Locale.ROOT), plugin) != null)
            throw new IllegalArgumentException("Plugin already loaded: " + plugin.getName());
    }
    @Override public Plugin getPlugin(String name) { return name == null ? null : plugins.get(name.replace(' ', '_').toLowerCase(Locale.ROOT)); }
    @Override public Plugin[] getPlugins() { synchronized (plugins) { return plugins.values().toArray(new Plugin[0]); } }

    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        if (!(plugin instanceof JavaPlugin java)) throw new IllegalArgumentException("Only JavaPlugin can be enabled: " + plugin);
        try { java.setEnabled(true); }
        catch (Throwable ex) {
            // As on Paper: a plug-in whose onEnable throws is disabled again.
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
            disablePlugin(plugin);
            return;
        }
        callEvent(new PluginEnableEvent(plugin));
    }

    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled() && plugin instanceof JavaPlugin java) {
            callEvent(new PluginDisableEvent(plugin));
            try { java.setEnabled(false); }
            catch (Throwable ex) { plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), ex); }
        }
        // This cleanup runs even for a plug-in that was not enabled. Bukkit does the whole disable
        // only for an enabled plug-in, and it also releases the plug-in's messaging channels and
        // chunk tickets.
        Bukkit.getScheduler().cancelTasks(plugin);
        Bukkit.getServicesManager().unregisterAll(plugin);
        HandlerList.unregisterAll(plugin);
    }

    @Override public void callEvent(Event event) {
        // Only the synchronous case is checked here; Bukkit also throws when an asynchronous event
        // is called from the primary thread.
        if (!event.isAsynchronous() && !Bukkit.isPrimaryThread())
            throw new IllegalStateException(event.getEventName() + " may only be triggered synchronously.");
        for (RegisteredListener registration : event.getHandlers().getRegisteredListeners()) {
            if (!registration.getPlugin().isEnabled()) continue;
            try { registration.callEvent(event); }
            catch (EventException ex) {
                Throwable cause = ex.getCause() == null ? ex : ex.getCause();
                registration.getPlugin().getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + registration.getPlugin().getName(), cause);
            } catch (Throwable ex) {
                registration.getPlugin().getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + registration.getPlugin().getName(), ex);
            }
        }
    }

    @Override public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler eh = method.getAnnotation(EventHandler.class);
            if (eh == null || method.isBridge() || method.isSynthetic()) continue;
            Class<?> checkClass;
            if (method.getParameterTypes().length != 1 || !Event.class.isAssignableFrom(checkClass = method.getParameterTypes()[0])) {
                plugin.getLogger().severe(plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \"" + method.toGenericString() + "\" in " + listener.getClass());
                continue;
            }
            Class<? extends Event> eventClass = checkClass.asSubclass(Event.class);
            method.setAccessible(true);
            EventExecutor executor = (l, event) -> {
                if (!eventClass.isAssignableFrom(event.getClass())) return;
                try { method.invoke(l, event); }
                catch (InvocationTargetException ex) { throw new EventException(ex.getCause()); }
                catch (Throwable t) { throw new EventException(t); }
            };
            handlers(eventClass).register(new RegisteredListener(listener, executor, eh.priority(), plugin, eh.ignoreCancelled()));
        }
    }

    @Override public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin) {
        registerEvent(event, listener, priority, executor, plugin, false);
    }
    @Override public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register " + event + " while not enabled");
        handlers(event).register(new RegisteredListener(listener, executor, priority, plugin, ignoreCancelled));
    }

    private static HandlerList handlers(Class<? extends Event> type) {
        try {
            Method method = registrationClass(type).getDeclaredMethod("getHandlerList");
            method.setAccessible(true);
            return (HandlerList) method.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalPluginAccessException(e.toString());
        }
    }
    private static Class<? extends Event> registrationClass(Class<? extends Event> clazz) {
        try { clazz.getDeclaredMethod("getHandlerList"); return clazz; }
        catch (NoSuchMethodException e) {
            Class<?> sup = clazz.getSuperclass();
            if (sup != null && sup != Event.class && Event.class.isAssignableFrom(sup)) return registrationClass(sup.asSubclass(Event.class));
            throw new IllegalPluginAccessException("Unable to find handler list for event " + clazz.getName() + ". Static getHandlerList method required!");
        }
    }
}
