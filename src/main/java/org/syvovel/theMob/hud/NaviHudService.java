/*
 * Builds one action bar line per online player with the facing direction, an in-combat flag, and
 * the distance and direction to the nearest TheMob mob in range. A repeating task started in the
 * constructor advances its own tick counter by the interval, drops expired combat entries and
 * redraws every player who is not hidden and not covered by the resource compass. markCombat
 * stamps combat end times against that counter, and command toggles the per-session hidden set and
 * passes the choice to CompassService. close stops the task and clears all state.
 */
package org.syvovel.theMob.hud;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;
import org.syvovel.theMob.TheMob;
import org.syvovel.theMob.compat.Numbers;
import org.syvovel.theMob.hud.compass.CompassService;

/**
 * Text compass in the action bar: facing direction, combat state and the nearest TheMob mob. The
 * compass messages fall back to it whenever no resource compass is shown; it follows the
 * player's compass preference too.
 */
public final class NaviHudService implements AutoCloseable {
    /**
     * Eight compass points in 45 degree steps, starting at yaw 0 (south) and turning clockwise as
     * yaw grows. "O" stands for east.
     */
    private static final String[] DIRECTIONS = {"S", "SW", "W", "NW", "N", "NO", "O", "SO"};
    private final TheMob plugin;
    private final CompassService compass;
    /**
     * Players who switched the HUD off during this session.
     */
    private final Set<UUID> hidden = ConcurrentHashMap.newKeySet();
    /** Player id to the tick count until which the player counts as in combat. */
    private final Map<UUID, Long> combatUntil = new ConcurrentHashMap<>();
    private final boolean enabled, radar;
    /**
     * interval is the update period in ticks. combatTicks is the combat duration already converted
     * from seconds to ticks.
     */
    private final long interval, combatTicks;
    private final double radius;
    private final BukkitTask task;
    /**
     * An internal tick clock advanced only by update, in steps of interval. It is not the server's
     * tick count.
     */
    private long ticks;

    public NaviHudService(TheMob plugin, CompassService compass) {
        this.plugin = plugin;
        this.compass = compass;
        FileConfiguration config = plugin.getConfig();
        enabled = config.getBoolean("navigation-hud.enabled", true);
        interval = Numbers.clamp(config.getLong("navigation-hud.update-ticks", 10L), 1L, 200L);
        // Example: 10 seconds becomes 200 ticks, and 0 turns combat marking off completely.
        combatTicks = Numbers.clamp(config.getLong("navigation-hud.combat-seconds", 10L), 0L, 3600L) * 20L;
        radar = config.getBoolean("mob-radar.enabled", true);
        radius = Numbers.clamp(config.getDouble("mob-radar.radius", 48.0), 1.0, 256.0);
        // The first run happens one interval after construction.
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::update, interval, interval);
    }

    private void update() {
        ticks += interval;
        // Entries ending before the current count are dropped. The line check uses >=, so the
        // final tick still counts as combat.
        combatUntil.values().removeIf(until -> until < ticks);
        if (enabled) for (Player player : Bukkit.getOnlinePlayers()) show(player);
    }

    private void show(Player player) {
        UUID id = player.getUniqueId();
        // Nothing is sent while a resource compass is shown or the player's compass preference
        // hides it.
        if (hidden.contains(id) || compass != null && (compass.resourceCompass(id) || !compass.personalVisible(id))) return;
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(line(player)));
    }

    /** The action bar text for this player. */
    public String line(Player player) {
        Location at = player.getLocation();
        StringBuilder text = new StringBuilder("§6Richtung §f").append(direction(at.getYaw()));
        if (combatUntil.getOrDefault(player.getUniqueId(), -1L) >= ticks) text.append(" §8| §cIm Kampf");
        if (!radar) return text.toString();
        LivingEntity nearest = null;
        // Starts at the radius squared so only mobs within the radius qualify. Squared distances
        // avoid a square root for every mob.
        double best = radius * radius;
        // getAllLivingMobs holds only valid, living mobs already.
        for (LivingEntity mob : plugin.mobs().getAllLivingMobs()) {
            if (!at.getWorld().equals(mob.getWorld())) continue;
            double distance = mob.getLocation().distanceSquared(at);
            // Because of <=, a mob at exactly the radius counts, and a later mob at an equal
            // distance replaces the earlier one.
            if (distance <= best) { best = distance; nearest = mob; }
        }
        // The radius is truncated for display, so 48.7 shows as 48m.
        if (nearest == null) return text.append(" §8| §7Kein Mob in ").append((int) radius).append("m").toString();
        Location target = nearest.getLocation();
        double dx = target.getX() - at.getX(), dz = target.getZ() - at.getZ();
        String name = plugin.mobs().mobIdOf(nearest);
        // atan2(-dx, dz) gives a yaw-style angle. A mob due south (dx 0, dz 10) gives 0, which is
        // S. A mob due east (dx 10, dz 0) gives -90, which maps to O.
        return text.append(" §8| §e").append(name == null ? nearest.getType().name().toLowerCase(Locale.ROOT) : name)
                .append(" §f").append(Math.round(Math.sqrt(best))).append("m ")
                .append(direction((float) Math.toDegrees(Math.atan2(-dx, dz)))).toString();
    }

    /** Minecraft yaw: 0 faces south (+Z), 90 west, 180 north, 270 east. */
    static String direction(float yaw) {
        // Rounds to the nearest 45 degree sector and wraps negative values. Example: yaw -100
        // gives round(-2.22) = -2 and floorMod 6, which is "O". Yaw 350 gives round(7.78) = 8 and
        // floorMod 0, which is "S".
        int sector = Math.floorMod(Math.round(yaw / 45.0f), 8);
        return DIRECTIONS[sector];
    }

    public void markCombat(Player player) {
        // Repeated calls push the end time further out. With combatTicks at 0 nothing is recorded.
        if (combatTicks > 0) combatUntil.put(player.getUniqueId(), ticks + combatTicks);
    }

    public void onJoin(Player player) {
        // Shows the line at once instead of waiting for the next update.
        if (enabled) show(player);
    }

    /** Hiding and combat are per session. */
    public void onQuit(Player player) {
        hidden.remove(player.getUniqueId());
        combatUntil.remove(player.getUniqueId());
    }

    /** {@code /mob toggle hud}: switches the sender's own navigation HUD. */
    public boolean command(CommandSender sender, String[] args) {
        if (args.length != 2 || !args[1].equalsIgnoreCase("hud")) {
            sender.sendMessage("§eVerwendung: /mob toggle hud");
            return true;
        }
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cNur Spieler haben ein Navigations-HUD.");
            return true;
        }
        if (!player.hasPermission("themob.compass")) {
            sender.sendMessage("§cDafuer fehlt dir themob.compass.");
            return true;
        }
        UUID id = player.getUniqueId();
        // remove returns true when the player was hidden, so the HUD is shown again. Otherwise the
        // player is added to the set and hidden.
        boolean shown = hidden.remove(id);
        if (!shown) hidden.add(id);
        // The new visibility is passed on to CompassService.
        if (compass != null) compass.hudVisible(id, shown);
        // An empty action bar message clears the last line right away.
        if (!shown) player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(""));
        sender.sendMessage(shown ? "§aNavigations-HUD eingeschaltet." : "§eNavigations-HUD ausgeschaltet.");
        return true;
    }

    @Override
    public void close() {
        task.cancel();
        hidden.clear();
        combatUntil.clear();
    }
}
