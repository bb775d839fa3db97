/*
 * Drives timed mob spawning from a list of spawn points. A one-second timer calls tick, which
 * counts seconds per point, drops dead mobs, picks a location and asks the plugin's mob registry
 * to spawn, tagging each mob with the current epoch. Points come from auto_spawn.yml at
 * construction and on reload, and from /mob set, which parses arguments into a SpawnPoint; only
 * ENDLESS points are written back. The per-point maps are keyed by spawnId and are emptied through
 * forget whenever a point leaves the list, and close stops the timer and the egg listener.
 */
package org.syvovel.theMob.mob.spawn;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitTask;
import org.syvovel.theMob.TheMob;
import org.syvovel.theMob.spawn.SpawnPoint;
import org.syvovel.theMob.spawn.SpawnPoint.Mode;
import org.syvovel.theMob.spawn.SpawnPoint.Type;
import org.syvovel.theMob.spawn.egg.SpawnEggItemFactory;
import org.syvovel.theMob.spawn.egg.SpawnEggListener;

/**
 * Runs all spawn points once per second and handles /mob set and /mob spawner. ENDLESS points
 * live in auto_spawn.yml; ONETIME points only in memory until they have spawned maxSpawns mobs.
 */
public final class AutoSpawnManager implements AutoCloseable {
    /**
     * Keys are the lowercase type argument; on a parse error command prints the matching line, or
     * every line sorted when the type is unknown or missing.
     */
    private static final Map<String, String> USAGE = Map.of(
            "autospawn", "/mob set autospawn <id> <intervall> <max>",
            "randomradius", "/mob set randomradius <id> <intervall> <max> <minRadius> <maxRadius>",
            "followplayer", "/mob set followplayer <spieler> <id> <intervall> <max> <endless|onetime> <minAbstand> <maxAbstand> [nachricht]",
            "randomworld", "/mob set randomworld <id> <intervall> <max> <endless|onetime> <bloecke> [nachricht]");

    private final TheMob plugin;
    private final File file;
    private final NamespacedKey epochKey;
    private final SpawnEggItemFactory items;
    private final SpawnEggListener listener;
    private final BukkitTask task;
    /**
     * Live list that tick iterates through a copy, because tick removes finished ONETIME points
     * while looping.
     */
    private final List<SpawnPoint> points = new ArrayList<>();
    /**
     * Seconds counted per spawnId since the last spawn attempt; reset to 0 when the interval is
     * reached, whether or not a mob then spawns.
     */
    private final Map<String, Integer> elapsed = new HashMap<>();
    /**
     * Successful spawns per ONETIME point; ENDLESS points never get an entry because the mode
     * check short-circuits the merge in tick.
     */
    private final Map<String, Integer> spawned = new HashMap<>();
    /**
     * Mobs of each point that still count against maxSpawns; invalid or dead ones are pruned just
     * before each capacity check.
     */
    private final Map<String, List<LivingEntity>> alive = new HashMap<>();
    /**
     * Starts at 0 for each new manager and is raised by reload; every auto-spawned mob carries the
     * value that was current when it spawned.
     */
    private int epoch;

    public AutoSpawnManager(TheMob plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "auto_spawn.yml");
        this.epochKey = new NamespacedKey(plugin, "spawn_epoch");
        this.items = new SpawnEggItemFactory(plugin.keys());
        this.listener = new SpawnEggListener(plugin, items);
        Bukkit.getPluginManager().registerEvents(listener, plugin);
        load();
        // The first tick runs after 20 ticks and then every 20 ticks, one second at the normal 20
        // ticks per second, so load has finished before any tick.
        this.task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 20L, 20L);
    }

    public List<SpawnPoint> points() {
        // Returns an unmodifiable snapshot; later additions or removals are not seen through it.
        return List.copyOf(points);
    }

    /**
     * Stops the point at once and saves; the mobs of every point stay.
     */
    public boolean deleteBySpawnId(String spawnId) {
        // Removes every point with that id, and forget drops its counters so a mob it spawned is
        // no longer tracked; save then rewrites the file from the remaining ENDLESS points.
        if (!points.removeIf(point -> point.spawnId().equals(spawnId))) return false;
        forget(spawnId);
        save();
        return true;
    }

    /**
     * Entities without an epoch tag (not auto-spawned) are always current.
     */
    public boolean currentEpoch(Entity entity) {
        Integer tag = entity.getPersistentDataContainer().get(epochKey, PersistentDataType.INTEGER);
        // Compares by value after unboxing; a mob tagged 0 is stale once one reload has set epoch
        // to 1.
        return tag == null || tag == epoch;
    }

    /**
     * Starts a new epoch and reloads the ENDLESS points from auto_spawn.yml; ONETIME points end.
     */
    public void reload() {
        points.clear();
        elapsed.clear();
        spawned.clear();
        alive.clear();
        // Clearing alive means old mobs stop counting against maxSpawns, so new ones spawn beside
        // them; only the epoch tag tells the two groups apart.
        epoch++;
        load();
    }

    @Override
    public void close() {
        // Nothing is saved here; every change to an ENDLESS point is already written when it
        // happens.
        task.cancel();
        HandlerList.unregisterAll(listener);
    }

    public boolean command(CommandSender sender, String[] args) {
        // args[0] must hold the subcommand, so args must not be empty; anything other than spawner
        // is handled as /mob set.
        boolean spawner = args[0].equalsIgnoreCase("spawner");
        String permission = spawner ? "themob.spawner" : "themob.spawn.set";
        // themob.admin stands in for either specific permission.
        if (!sender.hasPermission("themob.admin") && !sender.hasPermission(permission)) {
            sender.sendMessage("§cDafuer fehlt dir " + permission + ".");
            return true;
        }
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cNur Spieler koennen diesen Befehl nutzen.");
            return true;
        }
        if (spawner) {
            int amount;
            try {
                // Without a count one spawner is given; text that is not a number or lies outside
                // 1..64 shows the usage line.
                amount = args.length < 2 ? 1 : number(args[1], "Anzahl", 1, 64);
            } catch (IllegalArgumentException e) {
                player.sendMessage("§cVerwendung: /mob spawner <1..64>");
                return true;
            }
            Map<Integer, ItemStack> leftover = player.getInventory().addItem(items.createSpawner(amount));
            // addItem returns the stacks that did not fit, so a non-empty map means only part of
            // the amount reached the inventory.
            player.sendMessage(leftover.isEmpty()
                    ? "§a" + amount + " TheMob-Spawner erhalten. Mit einem TheMob-Spawnei bestuecken."
                    : "§eInventar voll: nicht alle Spawner wurden ausgegeben.");
            return true;
        }
        // A missing type becomes the empty string, which parse rejects, and the catch then lists
        // every usage line.
        String type = args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "";
        SpawnPoint point;
        try {
            point = parse(player, type, args);
        } catch (IllegalArgumentException e) {
            player.sendMessage("§c" + e.getMessage());
            if (USAGE.containsKey(type)) player.sendMessage("§eVerwendung: " + USAGE.get(type));
            else USAGE.values().stream().sorted().forEach(line -> player.sendMessage("§eVerwendung: " + line));
            return true;
        }
        points.add(point);
        // ONETIME points are kept only in memory and end with a reload or after their last spawn.
        if (point.mode() == Mode.ENDLESS) save();
        player.sendMessage("§aSpawnpunkt " + point.spawnId() + " angelegt: " + point.mobId() + " (" + type
                + ", alle " + point.intervalSeconds() + " s, max " + point.maxSpawns() + ", " + point.mode() + ").");
        return true;
    }

    /**
     * args[0] is set and args[1] the type; the arguments for each type start at args[2], and the
     * point is anchored at the sender's current position and world.
     */
    private SpawnPoint parse(Player player, String type, String[] args) {
        Location here = player.getLocation();
        String world = here.getWorld().getName();
        SpawnPoint point = switch (type) {
            case "autospawn" -> {
                arguments(args, 5, 5);
                yield point(args[2], Type.AUTOSPAWN, args[3], args[4], Mode.ENDLESS, world, here, null, 0, 0, 0, 0, "");
            }
            case "randomradius" -> {
                arguments(args, 7, 7);
                // Both values are checked against 0..512 before their order, so min 10 with max 5
                // fails with the order message.
                int min = number(args[5], "Minimalradius", 0, 512), max = number(args[6], "Maximalradius", 0, 512);
                if (min > max) throw new IllegalArgumentException("Minimalradius darf nicht groesser als Maximalradius sein.");
                yield point(args[2], Type.RANDOMRADIUS, args[3], args[4], Mode.ENDLESS, world, here, null, min, max, 0, 0, "");
            }
            case "followplayer" -> {
                arguments(args, 9, Integer.MAX_VALUE);
                int min = number(args[7], "Mindestabstand", 0, 512), max = number(args[8], "Maximalabstand", 0, 512);
                if (min > max) throw new IllegalArgumentException("Mindestabstand darf nicht groesser als Maximalabstand sein.");
                // No world is stored because the location follows the named player; words from
                // args[9] on form the message, and none gives the empty string that tick treats as
                // no message.
                yield point(args[3], Type.FOLLOWPLAYER, args[4], args[5], mode(args[6]), null, here, args[2], 0, 0, min, max,
                        String.join(" ", Arrays.copyOfRange(args, 9, args.length)).trim());
            }
            case "randomworld" -> {
                arguments(args, 7, Integer.MAX_VALUE);
                int blocks = number(args[6], "Bloecke", 0, 512);
                // The block count goes into maxRadius with minRadius 0, so a mob lands up to that
                // many blocks from a random player of the stored world.
                yield point(args[2], Type.RANDOMWORLD, args[3], args[4], mode(args[5]), world, here, null, 0, blocks, 0, 0,
                        String.join(" ", Arrays.copyOfRange(args, 7, args.length)).trim());
            }
            default -> throw new IllegalArgumentException("Unbekannte Spawnart: " + (type.isEmpty() ? "-" : type));
        };
        // Runs after the numbers were parsed, so a bad interval or maximum is reported before an
        // unknown mob id.
        if (!plugin.mobs().mobExists(point.mobId())) throw new IllegalArgumentException("Unbekannte Mob-ID: " + point.mobId());
        return point;
    }

    private static SpawnPoint point(String mob, Type type, String interval, String max, Mode mode, String world,
                                    Location at, String player, int minRadius, int maxRadius, int minDistance,
                                    int maxDistance, String message) {
        // The id is the lowercase type, a dash and the first 8 characters of a random UUID; the
        // mob id is lowercased, the interval must be 1..86400 seconds and the maximum 1..1000, and
        // the point starts enabled.
        return new SpawnPoint(type.name().toLowerCase(Locale.ROOT) + "-" + UUID.randomUUID().toString().substring(0, 8),
                mob.toLowerCase(Locale.ROOT), type, number(interval, "Intervall", 1, 86400), number(max, "Maximum", 1, 1000),
                mode, true, world, at.getX(), at.getY(), at.getZ(), player, minRadius, maxRadius, minDistance, maxDistance,
                message);
    }

    private static void arguments(String[] args, int min, int max) {
        // Both bounds are inclusive; types with a trailing message pass Integer.MAX_VALUE as the
        // upper bound.
        if (args.length < min || args.length > max) throw new IllegalArgumentException("Falsche Anzahl an Argumenten.");
    }

    private static Mode mode(String text) {
        return switch (text.toLowerCase(Locale.ROOT)) {
            case "endless" -> Mode.ENDLESS;
            case "onetime" -> Mode.ONETIME;
            default -> throw new IllegalArgumentException("Modus muss endless oder onetime sein.");
        };
    }

    private static int number(String text, String name, int min, int max) {
        try {
            int value = Integer.parseInt(text);
            if (value >= min && value <= max) return value;
        } catch (NumberFormatException e) {
            // answered below
        }
        // Parse failures and out-of-range values end in the same message; number("0", "Anzahl", 1,
        // 64) throws because 0 is below 1.
        throw new IllegalArgumentException(name + " muss eine ganze Zahl von " + min + " bis " + max + " sein.");
    }

    private void tick() {
        for (SpawnPoint point : List.copyOf(points)) {
            if (!point.enabled()) continue;
            // Counts seconds; at the interval one mob spawns while fewer than maxSpawns are alive.
            if (elapsed.merge(point.spawnId(), 1, Integer::sum) < point.intervalSeconds()) continue;
            // The reset comes before the capacity and location checks, so a full point or one
            // without a location waits a whole interval again; with interval 5 attempts happen
            // every fifth tick.
            elapsed.put(point.spawnId(), 0);
            List<LivingEntity> mobs = alive.computeIfAbsent(point.spawnId(), id -> new ArrayList<>());
            // Pruning first lets killed or removed mobs free their slot in the same attempt.
            mobs.removeIf(mob -> !mob.isValid() || mob.isDead());
            if (mobs.size() >= point.maxSpawns()) continue;
            Location at = location(point);
            // Null when the world is not loaded, the followed player is offline, or a randomworld
            // point finds no players; the attempt is skipped.
            if (at == null) continue;
            LivingEntity mob = plugin.mobs().spawnCustomMob(point.mobId(), "autospawn", at);
            if (mob == null) continue;
            // Tags the mob with the epoch in effect now so currentEpoch can later tell it apart
            // from mobs spawned after a reload.
            mob.getPersistentDataContainer().set(epochKey, PersistentDataType.INTEGER, epoch);
            mobs.add(mob);
            if (!point.message().isBlank()) {
                String text = ChatColor.translateAlternateColorCodes('&', point.message());
                for (Player player : at.getWorld().getPlayers()) {
                    // Squared distance against 48 * 48 = 2304 reaches players within 48 blocks of
                    // the spawn spot, in the same world only.
                    if (player.getLocation().distanceSquared(at) <= 48 * 48) player.sendMessage(text);
                }
            }
            // With maxSpawns 3 the point is removed right after its third successful spawn; its
            // mobs stay in the world.
            if (point.mode() == Mode.ONETIME && spawned.merge(point.spawnId(), 1, Integer::sum) >= point.maxSpawns()) {
                points.remove(point);
                forget(point.spawnId());
            }
        }
    }

    private Location location(SpawnPoint point) {
        if (point.type() == Type.FOLLOWPLAYER) {
            // The stored name must match an online player exactly.
            Player target = point.playerName() == null ? null : Bukkit.getPlayerExact(point.playerName());
            return target == null || !target.isOnline() ? null
                    : ground(target.getLocation(), point.minDistance(), point.maxDistance());
        }
        World world = point.worldName() == null ? null : Bukkit.getWorld(point.worldName());
        if (world == null) return null;
        Location at = new Location(world, point.x(), point.y(), point.z());
        return switch (point.type()) {
            case AUTOSPAWN -> at;
            case RANDOMRADIUS -> ground(at, point.minRadius(), point.maxRadius());
            // Reached only by RANDOMWORLD, since FOLLOWPLAYER returned above; one player of the
            // world is picked at random as the center.
            default -> {
                List<Player> players = world.getPlayers();
                yield players.isEmpty() ? null : ground(
                        players.get(ThreadLocalRandom.current().nextInt(players.size())).getLocation(), 0, point.maxRadius());
            }
        };
    }

    /**
     * A random spot between min and max blocks (horizontal) around the center, on top of the ground.
     */
    private static Location ground(Location center, int min, int max) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // The angle is uniform over the full circle and the radius uniform in [min, max); with min
        // 5 and max 15 the spot is 5 to 15 blocks away, and with min equal to max exactly min.
        double angle = random.nextDouble(Math.PI * 2), radius = min + random.nextDouble() * (max - min);
        double x = center.getX() + Math.cos(angle) * radius, z = center.getZ() + Math.sin(angle) * radius;
        World world = center.getWorld();
        // Math.floor keeps negative coordinates in the right block (-0.5 becomes -1, a plain cast
        // would give 0); the center's y is ignored and the mob stands one block above the highest
        // block of that column.
        return new Location(world, x, world.getHighestBlockYAt((int) Math.floor(x), (int) Math.floor(z)) + 1, z);
    }

    private void forget(String spawnId) {
        elapsed.remove(spawnId);
        spawned.remove(spawnId);
        alive.remove(spawnId);
    }

    private void load() {
        // Copies the bundled default without overwriting, so a first start has a file to read.
        if (!file.exists()) plugin.saveResource("auto_spawn.yml", false);
        for (Map<?, ?> map : YamlConfiguration.loadConfiguration(file).getMapList("points")) {
            try {
                points.add(SpawnPoint.fromMap(map));
            } catch (RuntimeException e) {
                plugin.getLogger().warning("Ungueltiger Spawnpunkt in auto_spawn.yml uebersprungen: " + e.getMessage());
            }
        }
    }

    private void save() {
        YamlConfiguration configuration = new YamlConfiguration();
        // ONETIME points are filtered out, so they never reach the file.
        configuration.set("points", points.stream().filter(point -> point.mode() == Mode.ENDLESS).map(SpawnPoint::toMap).toList());
        try {
            configuration.save(file);
        } catch (IOException e) {
            // A failed write is only logged; the points in memory stay as they are.
            plugin.getLogger().warning("auto_spawn.yml konnte nicht gespeichert werden: " + e.getMessage());
        }
    }
}
