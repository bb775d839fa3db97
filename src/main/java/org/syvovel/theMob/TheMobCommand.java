/*
 * Routes /mob subcommands by their first argument to the service that owns each one, and passes
 * that service's boolean back to Bukkit. Help, the admin menu, reading a head texture and reload
 * are answered here. Combat, the stats menu and the HUD are fixed at construction. The other
 * services are fetched from the plugin on every call, so a hardReload that replaces adminMenus is
 * picked up at once.
 */
package org.syvovel.theMob;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.syvovel.theMob.combat.CombatListener;
import org.syvovel.theMob.dungeon.DungeonCommand;
import org.syvovel.theMob.hud.NaviHudService;
import org.syvovel.theMob.player.stats.menu.StatsMenu;

/** {@code /mob}: hands each subcommand to the service that owns it; help, menu, get and reload live here. */
public final class TheMobCommand implements CommandExecutor {
    /**
     * Sent one line per message; the § codes colour the text in the client.
     */
    private static final List<String> HELP = List.of(
            "§6TheMob-Befehle:",
            "§e/mob menu §7- Administrationsmenue oeffnen",
            "§e/mob spawn <id> §7- Mob an deiner Position spawnen",
            "§e/mob spawner <anzahl> §7- TheMob-Blockspawner erhalten",
            "§e/mob set <autospawn|randomradius|followplayer|randomworld> ... §7- Spawnpunkt anlegen",
            "§e/mob skills <ziel> an|aus §7- Skills und Bossaktionen schalten",
            "§e/mob connect <plugin> enable|disable §7- Anbindung fuer den Neustart vormerken",
            "§e/mob debug §7- Kampf-Debuganzeige umschalten",
            "§e/mob toggle hud §7- Eigenes Navigations-HUD an/aus",
            "§e/mob get base64 §7- Kopftextur des Kopfes in der Haupthand auslesen",
            "§e/mob stats §7- Eigene Werte anzeigen",
            "§e/mob killall §7- Alle TheMob-Mobs ohne Beute entfernen",
            "§e/mob reload §7- Mobs, Spawns und Konfiguration neu laden",
            "§e/mob dungeon <stil|status|list|info|enter|leave|edit|boss|altar|cancel|resume> §7- Dungeons",
            "§e/mobkompass [an|aus|status|pack] §7- Eigenen Kompass schalten");
    private final TheMob plugin;
    private final CombatListener combat;
    private final StatsMenu stats;
    private final NaviHudService hud;

    public TheMobCommand(TheMob plugin, CombatListener combat, StatsMenu stats, NaviHudService hud) {
        this.plugin = plugin;
        this.combat = combat;
        this.stats = stats;
        this.hud = hud;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // No arguments falls back to help. Locale.ROOT keeps the lowercasing free of locale rules,
        // so "MENU" always becomes "menu".
        String sub = args.length == 0 ? "help" : args[0].toLowerCase(Locale.ROOT);
        // Every branch yields a boolean. The branches handled here always yield true, so Bukkit
        // never adds its usage text for them; the delegating branches return whatever their
        // service returns.
        return switch (sub) {
            case "help" -> { HELP.forEach(sender::sendMessage); yield true; }
            case "menu" -> {
                if (sender instanceof Player player) plugin.adminMenus().open(player);
                else sender.sendMessage("§cNur Spieler koennen das Menue oeffnen.");
                yield true;
            }
            case "get" -> base64(sender, args);
            case "reload" -> reload(sender);
            // Both subcommands go to the mob manager with the full argument array, so args[0]
            // still names the subcommand there.
            case "spawn", "killall" -> plugin.mobs().command(sender, args);
            case "skills" -> plugin.skills().command(sender, args);
            // set and spawner share one handler in the spawn manager, which tells them apart by
            // args[0].
            case "set", "spawner" -> plugin.spawns().command(sender, args);
            case "debug" -> combat.command(sender, args);
            case "stats" -> stats.command(sender, args);
            case "connect" -> plugin.integrations().command(sender, args);
            case "toggle" -> hud.command(sender, args);
            // The dungeon command is a static helper that takes the current dungeon service
            // explicitly.
            case "dungeon" -> DungeonCommand.execute(plugin.dungeons(), sender, args);
            default -> { sender.sendMessage("§cUnbekannter Unterbefehl. Uebersicht: /mob help"); yield true; }
        };
    }

    /** The texture value: Base64 of the textures JSON naming the head's skin URL. */
    private boolean base64(CommandSender sender, String[] args) {
        // Only exactly "get base64" is accepted, in any letter case; any other shape gets the
        // usage line.
        if (args.length != 2 || !args[1].equalsIgnoreCase("base64")) {
            sender.sendMessage("§eVerwendung: /mob get base64");
            return true;
        }
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cNur Spieler halten einen Kopf in der Hand.");
            return true;
        }
        ItemStack hand = player.getInventory().getItemInMainHand();
        // The pattern match also rejects a missing item meta, so skull is always a SkullMeta past
        // this check.
        if (hand == null || hand.getType() != Material.PLAYER_HEAD || !(hand.getItemMeta() instanceof SkullMeta skull)) {
            sender.sendMessage("§cHalte einen Spielerkopf in der Haupthand.");
            return true;
        }
        // A head without an owner profile, or a profile without a skin, both end at the "no
        // texture" message.
        PlayerProfile profile = skull.getOwnerProfile();
        URL skin = profile == null ? null : profile.getTextures().getSkin();
        if (skin == null) {
            sender.sendMessage("§cDieser Kopf hat keine Textur.");
            return true;
        }
        // For a skin URL u the text is {"textures":{"SKIN":{"url":"u"}}}, and that UTF-8 text is
        // Base64-encoded and sent to the player.
        String json = "{\"textures\":{\"SKIN\":{\"url\":\"" + skin + "\"}}}";
        sender.sendMessage("§aKopftextur (Base64): §f" + Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
        return true;
    }

    private boolean reload(CommandSender sender) {
        // The reload itself checks this permission, unlike help and menu, which check none here.
        if (!sender.hasPermission("themob.reload")) {
            sender.sendMessage("§cDafuer fehlt dir themob.reload.");
            return true;
        }
        try {
            // Any RuntimeException from the reload is logged with its stack trace, and the sender
            // only gets a pointer to the console.
            plugin.hardReload();
            sender.sendMessage("§aTheMob neu geladen: Mobs, Spawnpunkte und Konfiguration. Integrationen und Skills gelten bis zum Neustart.");
        } catch (RuntimeException failure) {
            plugin.getLogger().log(Level.SEVERE, "Neuladen fehlgeschlagen.", failure);
            sender.sendMessage("§cNeuladen fehlgeschlagen; Serverkonsole pruefen.");
        }
        return true;
    }
}
