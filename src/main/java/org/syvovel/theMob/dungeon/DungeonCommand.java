/*
 * Routes the dungeon subcommands to a DungeonService, taking the subcommand from args[1] and its
 * arguments from args[2] onward. Missing arguments produce a usage line, and commands that move or
 * edit the sender are limited to players. Any unrecognised word is treated as a dungeon style name
 * for creation. Every path returns true.
 */
package org.syvovel.theMob.dungeon;

import java.util.List;
import java.util.Locale;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.syvovel.theMob.compat.Numbers;

public final class DungeonCommand {
    /**
     * A null service yields only an error message; with no subcommand the action defaults to
     * random creation.
     */
    public static boolean execute(DungeonService service, CommandSender sender, String[] args) {
        if (service == null) {
            sender.sendMessage("§cDungeon-System nicht verfuegbar.");
            return true;
        }
        // args[0] is not read here; Locale.ROOT keeps matching independent of the server locale.
        String action = args.length < 2 ? "random" : args[1].toLowerCase(Locale.ROOT);
        switch (action) {
            case "status" -> sender.sendMessage("§6[TheMob] " + service.status());
            case "cancel" -> service.cancel(sender);
            case "boss" -> {
                if (args.length < 4) {
                    sender.sendMessage("§e/mob dungeon boss <ID> <Boss-Mob-ID|off>");
                    return true;
                }
                service.setBoss(sender, args[2], args[3]);
            }
            case "altar" -> {
                if (args.length < 3) {
                    sender.sendMessage("§e/mob dungeon altar <ID> [here]");
                    return true;
                }
                service.altar(sender, args[2], args.length > 3 && args[3].equalsIgnoreCase("here"));
            }
            case "resume" -> {
                if (args.length < 3) {
                    sender.sendMessage("§e/mob dungeon resume <ID>");
                    return true;
                }
                service.resume(sender, args[2]);
            }
            case "list" -> {
                int page = 1;
                // A non-numeric page falls back to 1, and out-of-range pages are clamped below.
                if (args.length > 2) { try { page = Integer.parseInt(args[2]); } catch (NumberFormatException ignored) {} }
                // Admins see every record, others only READY ones.
                List<DungeonRecord> records = service.records().stream().filter(r -> service.admin(sender) || r.state == DungeonRecord.State.READY).toList();
                // Ceiling division into pages of eight; e.g. 17 records give 3 pages, and page 3
                // skips 16 to show the last record. An empty list still reports one page.
                int pages = Math.max(1, (records.size() + 7) / 8);
                page = Numbers.clamp(page, 1, pages);
                sender.sendMessage("§6Dungeons " + page + "/" + pages);
                records.stream().skip((page - 1L) * 8).limit(8).forEach(r -> sender.sendMessage("§e" + r.id + " §f" + r.style.label() + " §7" + r.state + " / " + r.levels + " Ebenen"));
            }
            case "info" -> {
                // A missing ID and an unknown ID both produce the usage line.
                DungeonRecord r = args.length > 2 ? service.get(args[2]) : null;
                if (r == null) {
                    sender.sendMessage("§e/mob dungeon info <ID>");
                    return true;
                }
                sender.sendMessage("§7Endboss: " + (r.completionBossId.isEmpty() ? "nicht festgelegt" : r.completionBossId));
                sender.sendMessage("§6" + r.id + " §f" + r.style.label() + " §7" + r.state + " | " + r.levels + " Ebenen | " + r.pathLength + " Bloecke Wegenetz");
                // The footprint shown repeats DungeonPlan.WIDTH by DEPTH as literals.
                sender.sendMessage("§7Grundflaeche: 113 x 133 | Raeume: " + r.rooms.size() + " | Seed: " + r.seed);
                // Only admins get the start coordinates, given as offsets from the record's origin
                // and base height, plus the edit hint.
                if (service.admin(sender)) sender.sendMessage("§7Start: " + (r.x() + 56) + ", " + (r.baseY + 9) + ", " + (r.z() + 123) + " in " + r.worldName + " | /mob dungeon edit " + r.id);
            }
            // tp behaves exactly like enter; leave takes no ID.
            case "enter", "tp", "leave", "edit" -> {
                if (sender instanceof Player player) {
                    if (action.equals("leave")) service.leave(player);
                    else {
                        if (args.length < 3) {
                            sender.sendMessage("§e/mob dungeon " + action + " <" + (action.equals("edit") ? "ID|off" : "ID") + ">");
                            return true;
                        }
                        if (action.equals("edit")) service.edit(player, args[2]);
                        else service.enter(player, args[2]);
                    }
                } else sender.sendMessage("§cDieser Befehl ist nur fuer Spieler.");
            }
            case "help" -> sender.sendMessage("§e/mob dungeon [random|krypta|turm|mine|weltenbaum|gottesturm|labyrinth]"
                    + " §7| list | status | info ID | enter ID | leave | edit ID/off | boss ID Mob-ID"
                    + " | cancel | resume ID");
            default -> {
                try {
                    // random passes null so the service picks the style; the catch reports an
                    // unknown style name as well as any IllegalArgumentException from create.
                    service.create(sender, action.equals("random") ? null : DungeonStyle.parse(action));
                } catch (IllegalArgumentException failure) {
                    sender.sendMessage("§e" + failure.getMessage());
                }
            }
        }
        return true;
    }

    /**
     * Static-only holder; not instantiable.
     */
    private DungeonCommand() {}
}
