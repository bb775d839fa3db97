/*
 * Ties the compass command, per-player visibility and an optional resource-pack HUD together for
 * one plugin instance. The constructor picks one of three modes. It can forward the command to the
 * CoinOverlay plugin, render through a BetterHud display with its own pack delivery, or use
 * neither, in which case display and delivery stay null. Visibility combines stored preferences, a
 * set of players hidden by the HUD and pack readiness, and a change in any of these ends in
 * refresh(id). Preference writes run on one background thread and report back on the main thread.
 * close() marks the service closed so that late callbacks do nothing.
 */
package org.syvovel.theMob.hud.compass;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.syvovel.theMob.TheMob;
import org.syvovel.theMob.hud.compass.betterhud.BetterHudCompassDisplay;

/** Befehl, Sichtbarkeitsfilter und BetterHud-Rendering für den persönlichen Kompass. */
public final class CompassService implements CommandExecutor, TabCompleter, Listener, AutoCloseable {
    private final TheMob plugin;
    private final CompassPreferences preferences;
    /**
     * Runtime-only hiding, kept apart from stored preferences; it is never persisted and is
     * emptied on quit and on close.
     */
    private final Set<UUID> hiddenByHud = ConcurrentHashMap.newKeySet();
    /**
     * A single daemon thread applies preference writes in the order they were submitted. They
     * never block the server thread, and the thread does not keep the JVM alive.
     */
    private final ExecutorService storage = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "TheMob-Compass-Storage");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Both are fixed in the constructor: delegated means CoinOverlay owns the compass and its
     * command, and sharedCoinOverlayPack is what CoinOverlayPack.active reported.
     */
    private final boolean delegated, sharedCoinOverlayPack;
    private ResourcePackDelivery delivery;
    private CompassDisplay display;
    /**
     * Volatile because the storage thread reads it before scheduling its reply.
     */
    private volatile boolean closed;

    public CompassService(TheMob plugin) throws IOException {
        this.plugin = plugin;
        preferences = new CompassPreferences(plugin.getDataFolder().toPath().resolve("compass.properties"));
        Plugin renderer = Bukkit.getPluginManager().getPlugin("BetterHud");
        Plugin coins = Bukkit.getPluginManager().getPlugin("CoinOverlay");
        sharedCoinOverlayPack = CoinOverlayPack.active(coins);
        // Any style other than legacy, including the default, asks for the resource compass.
        boolean requested = !"legacy".equalsIgnoreCase(plugin.getConfig()
                .getString("navigation-hud.compass-style", "coinoverlay"));
        boolean available = requested && renderer != null && renderer.isEnabled();
        // Delegation needs both a usable renderer and a CoinOverlay that owns the compass;
        // otherwise this plugin builds its own display.
        delegated = available && usesCoinOverlayCompass(coins);
        // Any failure while wiring display or delivery, including missing API classes
        // (LinkageError), falls back to null fields so the text compass runs.
        if (available && !delegated) try {
            delivery = new ResourcePackDelivery(this);
            display = new BetterHudCompassDisplay(this, renderer);
            Bukkit.getPluginManager().registerEvents(delivery, plugin);
            // The first display reload runs 40 ticks later, about two seconds at 20 ticks per
            // second, not inside the constructor.
            Bukkit.getScheduler().runTaskLater(plugin, () -> display.reload(Bukkit.getConsoleSender()), 40L);
            plugin.getLogger().info("CoinOverlay-Kompass mit BetterHud aktiviert.");
        } catch (IOException | RuntimeException | LinkageError unavailable) {
            delivery = null; display = null;
            plugin.getLogger().warning("BetterHud-API nicht passend; Textkompass bleibt aktiv.");
        }
        else {
            delivery = null; display = null;
            if (delegated) plugin.getLogger().info("Kompass wird gemeinsam mit CoinOverlay verwendet; keine doppelte Anzeige.");
            else if (requested) plugin.getLogger().warning("Der CoinOverlay-Kompass benoetigt BetterHud 2.2.0-SNAPSHOT-449 "
                    + "und dessen Ressourcenpaket. Bis dahin bleibt der Textkompass aktiv.");
        }
        // Registered in every mode, so quit cleanup and the command work even without a display.
        Bukkit.getPluginManager().registerEvents(this, plugin);
        PluginCommand command = plugin.getCommand("mobkompass");
        if (command != null) { command.setExecutor(this); command.setTabCompleter(this); }
        // Players already online when the service is built get the same setup as a join.
        for (Player player : Bukkit.getOnlinePlayers()) joined(player);
    }
    /** CoinOverlay übernimmt den Kompass, wenn es den Befehl "kompass" anbietet und im Ressourcen-HUD-Modus läuft. */
    static boolean usesCoinOverlayCompass(Plugin coinOverlay) {
        // A missing overlay.mode counts as RESOURCE_HUD. So an enabled CoinOverlay that declares
        // kompass takes over unless its mode is set to something else.
        return coinOverlay != null && coinOverlay.isEnabled()
                && coinOverlay.getDescription().getCommands().containsKey("kompass")
                && "RESOURCE_HUD".equalsIgnoreCase(coinOverlay.getConfig()
                .getString("overlay.mode", "RESOURCE_HUD"));
    }
    public TheMob plugin() { return plugin; }
    public boolean sharedCoinOverlayPack() { return sharedCoinOverlayPack; }
    /**
     * Precedence is delegated || (display != null && display.available()); in delegated mode no
     * own display is needed.
     */
    public boolean resourceCompass() { return delegated || display != null && display.available(); }
    public boolean resourceCompass(UUID player) { return resourceCompass() && visible(player); }
    /**
     * Four conditions must all hold: the service is open, the stored preference allows it, the
     * player is not hidden by the HUD, and, when this plugin delivers a pack, that player's pack
     * is ready. Without delivery the pack check is skipped.
     */
    public boolean visible(UUID id) { return !closed && preferences.visible(id)
            && !hiddenByHud.contains(id) && (delivery == null || delivery.ready(id)); }
    /**
     * Reads only the stored preference and ignores HUD hiding and pack state.
     */
    public boolean personalVisible(UUID id) { return preferences.visible(id); }
    public void hudVisible(UUID id, boolean visible) {
        // Set add and remove report whether the set changed, so repeating the same value causes no
        // refresh.
        boolean changed = visible ? hiddenByHud.remove(id) : hiddenByHud.add(id);
        if (changed) refresh(id);
    }
    /**
     * Does nothing in text-only mode or after close.
     */
    public void refresh(UUID id) { if (!closed && display != null) display.refresh(id); }

    @EventHandler public void onJoin(PlayerJoinEvent event) { joined(event.getPlayer()); }
    private void joined(Player player) {
        if (delivery != null) delivery.joined(player);
        refresh(player.getUniqueId());
    }
    /**
     * Drops all per-player runtime state but leaves stored preferences untouched, so a player's
     * choice survives a rejoin.
     */
    @EventHandler public void onQuit(PlayerQuitEvent event) {
        UUID id = event.getPlayer().getUniqueId();
        hiddenByHud.remove(id);
        if (display != null) display.forget(id);
        if (delivery != null) delivery.quit(event.getPlayer());
    }

    /**
     * A null id means the server-wide switch. The write runs on the storage thread, and the
     * refresh and messages go back to the main thread through runTask, where Bukkit API calls
     * belong.
     */
    private void change(CommandSender sender, UUID id, CompassPreferences.Action action) {
        storage.execute(() -> {
            try {
                boolean enabled = id == null ? preferences.changeServer(action)
                        : preferences.changePlayer(id, action);
                // If the plugin was closed or disabled while the write ran, no reply is scheduled.
                if (closed || !plugin.isEnabled()) return;
                Bukkit.getScheduler().runTask(plugin, () -> {
                    // Checked again because close() may run between scheduling and execution.
                    if (closed) return;
                    if (id == null) Bukkit.getOnlinePlayers().forEach(p -> refresh(p.getUniqueId()));
                    else refresh(id);
                    // Example: a player turns the own compass on while the server switch is off.
                    // enabled is true and serverEnabled() is false, so the message adds that the
                    // server lock stays active.
                    info(sender, "Kompass " + (id == null ? "serverweit " : "persoenlich ")
                            + (enabled ? "eingeschaltet." : "ausgeschaltet.")
                            + (enabled && !preferences.serverEnabled() ? " Die Serversperre bleibt aktiv." : ""));
                });
            } catch (IOException exception) {
                plugin.getLogger().log(Level.WARNING, "Kompass-Einstellung konnte nicht gespeichert werden.", exception);
                if (!closed && plugin.isEnabled()) Bukkit.getScheduler().runTask(plugin,
                        () -> error(sender, "Speichern fehlgeschlagen; bisherige Einstellung bleibt erhalten."));
            } catch (IllegalPluginAccessException ignored) {
                // Plugin wurde inzwischen deaktiviert; keine Rückmeldung mehr möglich
            }
        });
    }

    @Override public boolean onCommand(CommandSender sender, Command command,
                                       String label, String[] args) {
        if (closed) return true;
        // In delegated mode every argument list goes to CoinOverlay's namespaced commands. reload
        // and pack map to its reload and pack commands, and anything else goes verbatim to
        // kompass, so ["aus"] becomes coinoverlay:kompass aus. No permission check happens here.
        if (delegated) {
            String target = args.length == 1 && args[0].equalsIgnoreCase("reload")
                    ? "coinoverlay:coinsadmin hud reload"
                    : args.length == 1 && args[0].equalsIgnoreCase("pack") ? "coinoverlay:coins pack"
                    : "coinoverlay:kompass " + String.join(" ", args);
            // A false result from dispatchCommand is reported as an unavailable command.
            if (!Bukkit.dispatchCommand(sender, target)) error(sender, "CoinOverlay-Kompassbefehl ist nicht verfuegbar.");
            return true;
        }
        // Every rejection below is an IllegalArgumentException, and the final catch sends its
        // message to the sender. The method always returns true, so Bukkit never prints the
        // plugin.yml usage text.
        try {
            // reload and pack are handled before parse, which does not know these words.
            if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
                if (!admin(sender)) throw new IllegalArgumentException("Dafuer brauchst du themob.compass.admin.");
                if (display != null) {
                    display.reload(sender);
                } else {
                    info(sender, "BetterHud ist nicht aktiv; der Textkompass wird verwendet.");
                }
                return true;
            }
            if (args.length == 1 && args[0].equalsIgnoreCase("pack")) {
                if (!sender.hasPermission("themob.compass"))
                    throw new IllegalArgumentException("Keine Kompass-Berechtigung.");
                if (sender instanceof Player player) {
                    if (delivery != null) delivery.resend(player); else
                    info(sender, "BetterHud ist nicht aktiv; kein Kompass-Paket eingerichtet.");
                    return true;
                }
                throw new IllegalArgumentException("Nur Spieler koennen das Paket anfordern.");
            }
            CompassRequest request = CompassRequest.parse(args);
            // PLAYER and SERVER scopes need admin rights; SELF only needs themob.compass, which is
            // checked below.
            if (request.scope() != CompassRequest.Scope.SELF && !admin(sender))
                throw new IllegalArgumentException("Dafuer brauchst du themob.compass.admin.");
            if (request.scope() == CompassRequest.Scope.SERVER) {
                if (request.operation() == CompassRequest.Operation.STATUS) {
                    info(sender, "Kompass serverweit " + state(preferences.serverEnabled()) + ".");
                    return true;
                }
                // STATUS has already returned above, so action() cannot throw here.
                change(sender, null, request.operation().action());
                return true;
            }
            UUID id;
            if (request.scope() == CompassRequest.Scope.SELF) {
                if (!sender.hasPermission("themob.compass"))
                    throw new IllegalArgumentException("Keine Kompass-Berechtigung.");
                if (!(sender instanceof Player player))
                    throw new IllegalArgumentException("Konsole: /mobkompass server oder spieler NAME.");
                id = player.getUniqueId();
            } else {
                // Nur online oder bereits bekannte Spieler werden aufgelöst
                Player online = Bukkit.getPlayerExact(request.target());
                OfflinePlayer player = online != null ? online
                        : Arrays.stream(Bukkit.getOfflinePlayers())
                        .filter(candidate -> request.target().equalsIgnoreCase(candidate.getName()))
                        .findFirst().orElse(null);
                if (player == null) throw new IllegalArgumentException(
                        "Spieler unbekannt. Er muss den Server zuerst betreten haben.");
                id = player.getUniqueId();
            }
            // Both values are shown because a personal "on" can still be blocked by the server
            // switch, which is the same lock that the change message warns about.
            if (request.operation() == CompassRequest.Operation.STATUS)
                info(sender, "Kompass persoenlich " + state(preferences.personalEnabled(id))
                        + ", serverweit " + state(preferences.serverEnabled()) + ".");
            else change(sender, id, request.operation().action());
        } catch (IllegalArgumentException exception) { error(sender, exception.getMessage()); }
        return true;
    }
    /**
     * Either the compass admin node or the general plugin admin node grants admin rights.
     */
    private boolean admin(CommandSender sender) {
        return sender.hasPermission("themob.compass.admin") || sender.hasPermission("themob.admin");
    }
    private String state(boolean enabled) { return enabled ? "eingeschaltet" : "ausgeschaltet"; }
    public static void info(CommandSender sender, String text) {
        sender.sendMessage("§e[TheMob] " + text);
    }
    public static void error(CommandSender sender, String text) {
        sender.sendMessage("§c[TheMob] " + text);
    }
    @Override public List<String> onTabComplete(CommandSender sender, Command command,
                                                String alias, String[] args) {
        // Senders with neither compass nor admin rights get no suggestions.
        if (!sender.hasPermission("themob.compass") && !admin(sender)) return List.of();
        // For admins only, the second word after spieler or player suggests online names by
        // case-insensitive prefix, sorted.
        if (args.length == 2 && (args[0].equalsIgnoreCase("spieler") || args[0].equalsIgnoreCase("player"))
                && admin(sender))
            return Bukkit.getOnlinePlayers().stream().map(Player::getName)
                    .filter(n -> n.toLowerCase(Locale.ROOT).startsWith(args[1].toLowerCase(Locale.ROOT))).sorted().toList();
        // Choices depend on the word's position. The first word gets the full list for admins and
        // a reduced one otherwise. Operation words appear as the second word after server or the
        // third after spieler/player. Only German keywords are offered, though parse also accepts
        // English ones. Example: an admin typing "server a" gets [an, aus].
        List<String> choices = args.length <= 1
                ? admin(sender) ? List.of("an", "aus", "status", "server", "spieler", "pack", "reload")
                : List.of("an", "aus", "status", "pack")
                : admin(sender) && (args.length == 2 && args[0].equalsIgnoreCase("server")
                || args.length == 3 && (args[0].equalsIgnoreCase("spieler") || args[0].equalsIgnoreCase("player")))
                ? List.of("an", "aus", "status") : List.of();
        // The last word is lowercased before matching, so the choices must be lowercase to be
        // found.
        String prefix = args.length == 0 ? "" : args[args.length - 1].toLowerCase(Locale.ROOT);
        return choices.stream().filter(n -> n.startsWith(prefix)).toList();
    }
    @Override public void close() {
        // Set first, so that storage callbacks and refresh calls arriving during shutdown do
        // nothing.
        closed = true;
        if (display != null) display.close();
        HandlerList.unregisterAll(this);
        if (delivery != null) HandlerList.unregisterAll(delivery);
        // Queued writes still run. Waiting up to two seconds lets a pending save finish, and a
        // timeout only logs a warning.
        storage.shutdown();
        try {
            if (!storage.awaitTermination(2, TimeUnit.SECONDS))
                plugin.getLogger().warning("Kompass-Speicherauftrag wird noch abgeschlossen.");
        } catch (InterruptedException interrupted) { Thread.currentThread().interrupt(); }
        // Cleared last, because quit events can no longer arrive once the listeners are
        // unregistered.
        hiddenByHud.clear();
    }
}
