// The README example: boots the stand-in server with world "world" and player "Admin" (op), loads the plug-in jar, reads commands from stdin.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import standin.betterhud.BetterHudStandInPlugin;
import standin.entity.StandInPlayer;
import standin.placeholderapi.PlaceholderApiStandInPlugin;

public final class Example {
    private Example() {}
    private static int seenMessages, seenBars;
    private static String lastBar;

    /** args: [plug-in jar (default target/TheMob.jar)] [--betterhud] [--root DIR]; stdin: one command per line. */
    public static void main(String[] args) throws Exception {
        Path jar = Path.of("target/TheMob.jar"), root = null;
        boolean betterHud = false;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--betterhud")) betterHud = true;
            else if (args[i].equals("--root") && i + 1 < args.length) root = Path.of(args[++i]);
            else jar = Path.of(args[i]);
        }
        if (root == null) root = Files.createTempDirectory("standin-server");
        System.out.println("[server] root " + root.toAbsolutePath());
        StandInServer server = new StandInServer(root);
        World world = server.createWorld("world");
        PlaceholderApiStandInPlugin.install(server);
        if (betterHud) BetterHudStandInPlugin.install(server);
        StandInPlayer admin = server.addPlayer("Admin", world);
        admin.setOp(true);
        Plugin plugin = server.loadPlugin(jar);
        server.enablePlugin(plugin);
        flush(admin);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                run(server, world, admin, line);
            } catch (RuntimeException ex) {
                System.out.println("[error] " + ex);
                for (Throwable c = ex.getCause(); c != null; c = c.getCause()) System.out.println("[error]   caused by " + c);
            }
            flush(admin);
            server.tick();
            flush(admin);
        }
        server.shutdown();
        flush(admin);
        System.exit(0);
    }

    private static void run(StandInServer server, World world, StandInPlayer p, String line) {
        String[] a = line.split("\\s+");
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        if (line.startsWith("/")) {
            server.dispatchCommand(p, line.substring(1));
            return;
        }
        switch (a[0].toLowerCase(Locale.ROOT)) {
            case "tick" -> { int n = a.length > 1 ? Integer.parseInt(a[1]) : 1; for (int i = 0; i < n; i++) { server.tick(); flush(p); } }
            case "click" -> p.click(Integer.parseInt(a[1]));
            case "chat" -> p.chat(rest);
            case "hit" -> {
                Location at = p.getLocation();
                LivingEntity target = p.getNearbyEntities(6, 6, 6).stream()
                        .filter(e -> e instanceof LivingEntity && !(e instanceof Player) && !e.isDead())
                        .map(e -> (LivingEntity) e).min(Comparator.comparingDouble((LivingEntity e) -> e.getLocation().distanceSquared(at))).orElse(null);
                if (target == null) System.out.println("[hit] no living entity within 6 blocks");
                else { p.attack(target); System.out.println("[hit] " + describe(target)); }
            }
            case "tp" -> p.teleport(new Location(world, Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3])));
            case "hold" -> {
                int slot = Integer.parseInt(a[1]);
                PlayerInventory inv = p.getInventory();
                // On a real server the server itself fires PlayerItemHeldEvent when the client
                // switches slot; here the harness fires it and moves the held slot only if no
                // listener cancelled it.
                PlayerItemHeldEvent event = new PlayerItemHeldEvent(p, inv.getHeldItemSlot(), slot);
                server.getPluginManager().callEvent(event);
                if (!event.isCancelled()) inv.setHeldItemSlot(slot);
                System.out.println("[hold] " + name(inv.getItemInMainHand()));
            }
            case "wear" -> {
                PlayerInventory inv = p.getInventory();
                ItemStack held = inv.getItemInMainHand();
                String type = held == null ? "" : held.getType().name();
                ItemStack old;
                if (type.endsWith("_HELMET") || type.endsWith("_HEAD") || type.endsWith("_SKULL") || type.equals("CARVED_PUMPKIN") || type.equals("TURTLE_HELMET")) { old = inv.getHelmet(); inv.setHelmet(held); }
                else if (type.endsWith("_CHESTPLATE") || type.equals("ELYTRA")) { old = inv.getChestplate(); inv.setChestplate(held); }
                else if (type.endsWith("_LEGGINGS")) { old = inv.getLeggings(); inv.setLeggings(held); }
                else if (type.endsWith("_BOOTS")) { old = inv.getBoots(); inv.setBoots(held); }
                else { System.out.println("[wear] not armour: " + name(held)); return; }
                inv.setItemInMainHand(old);
                System.out.println("[wear] " + name(held));
            }
            case "use" -> {
                Block b = block(world, a);
                System.out.println("[use] " + b.getType() + (p.useBlock(b, BlockFace.UP).isCancelled() ? " (cancelled)" : ""));
            }
            case "place" -> System.out.println("[place] " + (p.placeHeld(block(world, a)) ? "placed" : "refused"));
            case "break" -> System.out.println("[break] " + (p.breakBlock(block(world, a)) ? "broken" : "refused"));
            case "look" -> look(p);
            default -> System.out.println("[error] unknown input: " + line);
        }
    }

    private static Block block(World world, String[] a) {
        return world.getBlockAt(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
    }

    private static void look(StandInPlayer p) {
        Location l = p.getLocation();
        System.out.printf(Locale.ROOT, "[look] Admin at %.1f %.1f %.1f, health %.1f of %.1f%n", l.getX(), l.getY(), l.getZ(), p.getHealth(), p.getMaxHealth());
        List<Entity> near = p.getNearbyEntities(32, 32, 32);
        near.stream().filter(e -> e instanceof LivingEntity && e != p)
                .sorted(Comparator.comparingDouble(e -> e.getLocation().distanceSquared(l)))
                .forEach(e -> System.out.println("[look] " + describe((LivingEntity) e)));
        InventoryView view = p.getOpenInventory();
        Inventory top = view == null ? null : view.getTopInventory();
        // With nothing open, a Bukkit player's view shows their own 2x2 crafting grid plus its
        // result, five slots held by the player, so that top inventory also counts as none open.
        if (top == null || top instanceof PlayerInventory || top.getHolder() == p && top.getSize() == 5) {
            System.out.println("[look] no inventory open");
            return;
        }
        System.out.println("[look] open inventory \"" + ChatColor.stripColor(view.getTitle()) + "\" (" + top.getSize() + " slots)");
        for (int i = 0; i < top.getSize(); i++) {
            ItemStack item = top.getItem(i);
            if (item != null && !item.getType().isAir()) System.out.println("[look]   " + i + ": " + name(item));
        }
    }

    private static String describe(LivingEntity e) {
        Location l = e.getLocation();
        return String.format(Locale.ROOT, "%s%s health %.1f at %.1f %.1f %.1f", e.getType(),
                e.getCustomName() == null ? "" : " \"" + ChatColor.stripColor(e.getCustomName()) + "\"", e.getHealth(), l.getX(), l.getY(), l.getZ());
    }

    private static String name(ItemStack item) {
        if (item == null || item.getType().isAir()) return "(empty)";
        String n = item.hasItemMeta() && item.getItemMeta().hasDisplayName() ? ChatColor.stripColor(item.getItemMeta().getDisplayName()) : item.getType().name();
        return item.getAmount() > 1 ? item.getAmount() + "x " + n : n;
    }

    /** Prints what reached the player since the last call: chat lines and (changed) action-bar texts. */
    private static void flush(StandInPlayer p) {
        List<String> messages = p.messages();
        while (seenMessages < messages.size()) System.out.println("[Admin] " + messages.get(seenMessages++));
        List<String> bars = p.actionBars();
        while (seenBars < bars.size()) {
            String bar = bars.get(seenBars++);
            if (!bar.equals(lastBar)) System.out.println("[actionbar] " + bar);
            lastBar = bar;
        }
    }
}
