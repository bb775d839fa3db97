/*
 * Builds a chest-menu administration for the plugin. Each screen is a 54-slot inventory whose
 * AdminMenuHolder maps slots to player actions, and those actions open another screen, run a /mob
 * subcommand through its executor, or hand off to AdminConfigMenus. A per-player Session remembers
 * the last shown inventory, an open settings draft and the id of the current chat prompt. Prompts
 * are kept in a separate concurrent map so the asynchronous chat handler can claim them. Clicks
 * and chat answers are checked again and run through the scheduler on the main thread. A repeating
 * task expires prompts and idle sessions, and close() unregisters everything and closes open admin
 * views.
 */
package org.syvovel.theMob.admin;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.scheduler.BukkitTask;
import org.syvovel.theMob.TheMob;
import org.syvovel.theMob.api.AdminMenuExtension;
import org.syvovel.theMob.api.IntegrationStatus;
import org.syvovel.theMob.api.MobDefinition;
import org.syvovel.theMob.compat.Numbers;
import org.syvovel.theMob.compat.Views;
import org.syvovel.theMob.core.TheMobSkills;
import org.syvovel.theMob.dungeon.DungeonRecord;
import org.syvovel.theMob.spawn.SpawnPoint;
import org.syvovel.theMob.spawn.egg.SpawnEggItemFactory;

/** Berechtigungsgepruefte Administration ueber Inventarmenues und Chat-Eingaben. */
public final class AdminMenus implements Listener, AutoCloseable {
    /**
     * Per-player state. inventory is the screen shown last, and clicks are accepted only on that
     * exact inventory. document is an open settings draft, prompt is the id of the chat prompt
     * currently expected, and touched is the nanoTime of the last show or click, which the cleanup
     * task uses for idle expiry.
     */
    static final class Session { Inventory inventory; AdminDocument document; UUID prompt; long touched = System.nanoTime(); }
    /**
     * Chat-answer callback that may throw, so parse and range errors reach the chat handler, which
     * reports the message and then runs the prompt's cancel action.
     */
    @FunctionalInterface interface Input { void accept(String value) throws Exception; }
    /**
     * A pending chat question: a random id matched against Session.prompt, an absolute
     * System.nanoTime deadline, the answer handler and the action that returns to the previous
     * screen.
     */
    private record Prompt(UUID id, long expires, Input action, Runnable cancel) {}
    /**
     * One item in a paged list; a null action makes the slot display-only.
     */
    record Entry(Material icon, String name, List<String> lore, Consumer<Player> action) {}
    final TheMob plugin;
    /**
     * Random per instance and stamped into every holder this object creates, so a click on a menu
     * left open from a previous AdminMenus instance fails the generation check and is ignored.
     */
    private final UUID generation = UUID.randomUUID();
    /**
     * Plain HashMap, so it is touched only from main-thread code: event handlers, scheduled tasks
     * and menu actions.
     */
    private final Map<UUID, Session> sessions = new HashMap<>();
    /**
     * Concurrent because chat() removes entries on the asynchronous chat thread while the main
     * thread adds and expires them.
     */
    private final Map<UUID, Prompt> prompts = new ConcurrentHashMap<>();
    private final BukkitTask cleanup;
    /**
     * Set once by close(); every entry point and every scheduled task checks it, so nothing
     * reopens a menu after shutdown.
     */
    private boolean closed;
    final AdminConfigMenus configs;

    /**
     * Registers this listener immediately, so the instance is live as soon as it is constructed
     * and must be shut down with close().
     */
    public AdminMenus(TheMob plugin) {
        this.plugin = plugin;
        this.configs = new AdminConfigMenus(this);
        Bukkit.getPluginManager().registerEvents(this, plugin);
        // 200 ticks is about ten seconds at the normal 20 ticks per second, so expiry is only that
        // precise.
        this.cleanup = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            long now = System.nanoTime();
            // Drops prompts whose two-minute deadline has passed, so an answer arriving later
            // finds no prompt and is treated as normal chat.
            prompts.entrySet().removeIf(entry -> entry.getValue().expires() < now);
            // A session is dropped when its player is offline, or when it has been idle for more
            // than 600 seconds (ten minutes) and the player is not looking at an admin menu. This
            // is how unsaved drafts survive only ten minutes after the menu is closed.
            sessions.entrySet().removeIf(entry -> Bukkit.getPlayer(entry.getKey()) == null
                    || (now - entry.getValue().touched > 600_000_000_000L
                    && !viewing(Bukkit.getPlayer(entry.getKey()))));
        }, 200L, 200L);
    }

    /**
     * Entry permission for the whole menu: either the full admin node or the menu node.
     */
    public static boolean mayOpen(Player player) {
        return player.hasPermission("themob.admin") || player.hasPermission("themob.admin.menu");
    }
    /**
     * True for any admin menu in the top view, regardless of which instance created it.
     */
    private static boolean viewing(Player player) {
        return player != null && player.getOpenInventory() != null && Views.top(player.getOpenInventory()) != null
                && Views.top(player.getOpenInventory()).getHolder() instanceof AdminMenuHolder;
    }
    /**
     * Action-level check. The player must be online and have menu access, and then either
     * themob.admin or the given node. For example, a player with only themob.admin.menu and
     * themob.spawn.set passes for "themob.spawn.set" but not for "themob.admin".
     */
    boolean allowed(Player player, String permission) {
        return player.isOnline() && mayOpen(player) && (player.hasPermission("themob.admin") || player.hasPermission(permission));
    }
    /**
     * Creates the session lazily, so any menu call recreates a session that cleanup or quit
     * removed.
     */
    Session session(Player player) { return sessions.computeIfAbsent(player.getUniqueId(), key -> new Session()); }

    /**
     * Returns false and sends a message instead of throwing when access is missing. This lets
     * command code call it directly, unlike screen(), which throws.
     */
    public boolean open(Player player) {
        if (closed || !mayOpen(player)) { player.sendMessage("§cDafuer fehlt dir themob.admin.menu."); return false; }
        // Opening the main menu discards any pending chat prompt, both from the map and from the
        // session id, so a late chat answer cannot fire an action from an abandoned screen.
        prompts.remove(player.getUniqueId()); session(player).prompt = null;
        AdminMenuHolder h = screen(player, "TheMob | Administration", null);
        button(h, 10, Material.ZOMBIE_HEAD, "Mobs und Bosse", List.of("Spawnen, Eier, Definitionen und Bossphasen"), v -> mobs(v, "", 0, null));
        button(h, 12, Material.DIAMOND_SWORD, "Items und Drops", List.of("160 Katalogitems, Beute und Fremdanbieter"), v -> items(v, "", 0));
        button(h, 14, Material.SPAWNER, "Spawns und Wellen", List.of("Alle Spawnarten, Positionen und Limits"), this::spawns);
        button(h, 16, Material.END_STONE_BRICKS, "Dungeons", List.of("Bauen, betreten, Endboss und Ausgangsaltar"), v -> dungeons(v, 0));
        button(h, 28, Material.BLAZE_POWDER, "Skills und Bossaktionen", List.of("Globale und einzelne Schalter", "Gespeicherte Schalter gelten nach Neustart"), v -> skills(v, 0));
        button(h, 30, Material.COMPARATOR, "Alle Einstellungen", List.of("Konfigurationen inkl. Listen und Abschnitten", "Entwurf, Pruefung und Sicherung vor Speichern"), v -> configs.files(v, 0));
        button(h, 32, Material.IRON_BARS, "Plugin-Anbindungen", List.of("Verbindungen, Einrichtung und API-Erweiterungen"), v -> integrations(v, 0));
        button(h, 34, Material.REPEATER, "Diagnose und Wartung", List.of("Auslastung, Limits und bestaetigte Aktionen"), this::maintenance);
        button(h, 40, Material.BOOK, "Befehle bleiben erhalten", List.of("Alle bisherigen Unterbefehle sind weiter nutzbar", "Dieses Menue verwendet dieselben Dienste/Rechte"), v -> execute(v, "help"));
        // The draft shortcut appears only while the session still holds a document, that is, until
        // the ten-minute idle cleanup or the player quitting removes the session.
        if (session(player).document != null) button(h, 4, Material.WRITABLE_BOOK, "Offener Einstellungsentwurf", List.of(session(player).document.name(), session(player).document.dirty() ? "Ungespeicherte Aenderungen" : "Noch keine Aenderung"), v -> configs.tree(v, List.of(), 0));
        show(player, h); return true;
    }
    /**
     * Throws IllegalStateException rather than returning null. Inside click and chat actions that
     * exception is caught and shown to the player by error().
     */
    AdminMenuHolder screen(Player player, String title, Runnable back) {
        if (closed || !mayOpen(player)) throw new IllegalStateException("Kein Menuezutritt");
        AdminMenuHolder h = new AdminMenuHolder(player.getUniqueId(), generation);
        // The title is cut to 64 characters before the inventory is created; for example, a
        // 70-character mob title keeps only its first 64.
        h.bind(Bukkit.createInventory(h, 54, title.length() > 64 ? title.substring(0, 64) : title));
        // Fixed frame slots: 45 back (only when a back action is given), 49 main menu, 53 close.
        // page() places its arrows at 46 and 52 so they never collide with these.
        if (back != null) button(h, 45, Material.ARROW, "Zurueck", List.of(), v -> back.run());
        button(h, 49, Material.COMPASS, "Hauptmenue", List.of(), this::open);
        button(h, 53, Material.BARRIER, "Schliessen", List.of("Ungespeicherte Entwuerfe bleiben 10 Minuten erhalten"), Player::closeInventory);
        return h;
    }
    /**
     * Overwrites whatever item and action the slot already had. Later calls for the same slot win,
     * so screens add their own buttons after screen() has placed the frame.
     */
    void button(AdminMenuHolder h, int slot, Material icon, String name, List<String> lore, Consumer<Player> action) {
        // A null or air icon would give an empty slot with no meta, so paper is used instead.
        ItemStack item = new ItemStack(icon == null || icon.isAir() ? Material.PAPER : icon); ItemMeta meta = item.getItemMeta();
        // Names are limited to 140 characters and lore lines to 240, each with a colour prefix; a
        // 300-character lore line becomes 240 characters plus an ellipsis.
        meta.setDisplayName("§e" + clean(name, 140)); meta.setLore(lore.stream().map(line -> "§7" + clean(line, 240)).toList());
        item.setItemMeta(meta); h.getInventory().setItem(slot, item);
        // Slots without an action stay as information only; click() finds no action for them and
        // does nothing.
        if (action != null) h.actions.put(slot, action);
    }
    private static String clean(String value, int max) {
        // Every control character, including line breaks, becomes a space, so text from exceptions
        // or configs cannot split into extra lines. Null becomes an empty string.
        if (value == null) return ""; String s = value.replaceAll("[\\p{Cntrl}]", " ");
        return s.length() > max ? s.substring(0, max) + "…" : s;
    }
    /**
     * Records the inventory in the session before opening it. click() compares against this field,
     * so only the most recently shown screen reacts.
     */
    void show(Player player, AdminMenuHolder h) {
        if (closed || !mayOpen(player)) return; Session s = session(player); s.touched = System.nanoTime();
        s.inventory = h.getInventory(); player.openInventory(h.getInventory());
    }
    void page(Player player, String title, List<Entry> entries, int requested, Runnable back, Consumer<Integer> navigate) {
        // pages is the ceiling of size / 45 with a minimum of 1; for example, 46 entries give (46
        // + 44) / 45 = 2 pages and 0 entries give 1. The requested page is passed to Numbers.clamp
        // with bounds 0 and pages - 1.
        int pages = Math.max(1, (entries.size() + 44) / 45); int p = Numbers.clamp(requested, 0, pages - 1);
        AdminMenuHolder h = screen(player, title + " " + (p + 1) + "/" + pages, back);
        // Entries fill slots 0 to 44 of the chosen page; on page index 1, entry 45 lands in slot
        // 0.
        for (int i = p * 45; i < Math.min(entries.size(), (p + 1) * 45); i++) { Entry e = entries.get(i); button(h, i - p * 45, e.icon, e.name, e.lore, e.action); }
        // navigate receives the new page index and is expected to rebuild the same list, so
        // filters and data are reread on every page change.
        if (p > 0) button(h, 46, Material.ARROW, "Vorige Seite", List.of(), v -> navigate.accept(p - 1));
        if (p + 1 < pages) button(h, 52, Material.ARROW, "Naechste Seite", List.of(), v -> navigate.accept(p + 1));
        show(player, h);
    }
    /**
     * The impact list is shown as lore on a display-only book. Cancelling runs back, so back must
     * not be null here.
     */
    void confirm(Player player, String summary, List<String> impact, String permission, Runnable action, Runnable back) {
        AdminMenuHolder h = screen(player, "Bestaetigen | " + summary, back); button(h, 13, Material.BOOK, summary, impact, null);
        button(h, 29, Material.LIME_CONCRETE, "Bestaetigen", List.of("Fuehrt die oben beschriebene Aktion aus"), v -> {
            // The permission is checked again when Confirm is clicked, not only when the screen
            // was built, so a permission revoked in between stops the action.
            if (!allowed(v, permission)) { denied(v); return; } action.run(); });
        button(h, 33, Material.RED_CONCRETE, "Abbrechen", List.of(), v -> back.run()); show(player, h);
    }
    /**
     * Only one prompt per player exists: put() replaces an earlier one, and the new id in the
     * session makes any in-flight answer to the old prompt fail the id check in chat().
     */
    void prompt(Player player, String text, Input action, Runnable cancel) {
        if (!mayOpen(player)) { denied(player); return; }
        // A fresh random id ties this prompt to the session; open() clears the session id, which
        // invalidates the prompt.
        UUID id = UUID.randomUUID(); session(player).prompt = id;
        // The deadline is 120 seconds in nanoseconds, matching the two minutes announced in chat.
        prompts.put(player.getUniqueId(), new Prompt(id, System.nanoTime() + 120_000_000_000L, action, cancel));
        // Closing the inventory lets the player type in chat. It does not end the session, and the
        // cleanup task ignores idle time for players viewing a menu.
        player.closeInventory(); player.sendMessage("§6TheMob: §f" + text);
        player.sendMessage("§7Antwort in den Chat; 'abbrechen' zum Zurueckgehen. Zeit: 2 Minuten.");
    }
    void denied(Player player) { player.sendMessage("§cDafuer fehlt dir die passende TheMob-Berechtigung."); }
    /**
     * Exception messages are cleaned and cut to 220 characters; a null message becomes an empty
     * red line.
     */
    void error(Player player, Exception problem) { player.sendMessage("§c" + clean(problem.getMessage(), 220)); }
    /**
     * Runs the same executor as the /mob command with the player as sender and "mob" as label, so
     * menu actions and typed commands share one code path.
     */
    void execute(Player player, String... args) {
        if (closed || !mayOpen(player)) { denied(player); return; }
        Command command = plugin.getCommand("mob"); plugin.getCommand("mob").getExecutor().onCommand(player, command, "mob", args);
    }
    /**
     * With a non-null choose the list is a picker: clicking a mob passes its id to choose instead
     * of opening details, and the create entry is left out.
     */
    void mobs(Player player, String filter, int requested, Consumer<String> choose) {
        ArrayList<Entry> entries = new ArrayList<>();
        // The search prompt restarts at page 0 with the new filter; cancelling returns to the
        // current filter and page.
        entries.add(new Entry(Material.OAK_SIGN, "Suchen", List.of("Nach ID oder Namen filtern"), v -> prompt(v, "Mob-ID oder Teil des Namens (leer = alle)", value -> mobs(v, value, 0, choose), () -> mobs(v, filter, requested, choose))));
        if (choose == null) entries.add(new Entry(Material.WRITABLE_BOOK, "Neuen Mob anlegen", List.of("Vorlage erstellen und vollstaendig bearbeiten"), configs::newMob));
        // Sorted by id, then filtered case-insensitively on the concatenated id and display name.
        // For example, filter "zom" matches id "zombie_king" whatever its display name.
        for (MobDefinition d : plugin.api().definitions().stream().sorted(Comparator.comparing(MobDefinition::id)).filter(d -> filter.isBlank() || (d.id() + d.displayName()).toLowerCase(Locale.ROOT).contains(filter.toLowerCase(Locale.ROOT))).toList())
            entries.add(new Entry(d.boss() ? Material.WITHER_SKELETON_SKULL : Material.ZOMBIE_HEAD, d.id(), List.of(d.displayName(), d.entityType().name(), d.boss() ? "Boss" : "Normaler Mob"), v -> { if (choose != null) choose.accept(d.id()); else mob(v, d.id()); }));
        // The back button always leads to the main menu, also in picker mode.
        page(player, "Mobkatalog", entries, requested, () -> open(player), page -> mobs(player, filter, page, choose));
    }
    /**
     * Checks that the id still exists, for example after a reload, and falls back to the main menu
     * with a message instead of building buttons for a missing mob.
     */
    void mob(Player player, String id) {
        if (plugin.api().definitions().stream().noneMatch(d -> d.id().equals(id))) { player.sendMessage("§cMob ist nicht mehr verfuegbar."); open(player); return; }
        AdminMenuHolder h = screen(player, "Mob | " + id, () -> mobs(player, "", 0, null));
        button(h, 10, Material.ZOMBIE_HEAD, "Hier spawnen", List.of("Normale Budgets, Cooldowns und Schutzpruefungen"), v -> { execute(v, "spawn", id); mob(v, id); });
        // The egg is created here and given through give() instead of running a command, so the
        // egg permission is checked explicitly first.
        button(h, 12, Material.ZOMBIE_SPAWN_EGG, "Spawnei erhalten", List.of("Ein Ei fuer diesen TheMob-Mob"), v -> { if (!allowed(v, "themob.command.egg")) { denied(v); return; } give(v, new SpawnEggItemFactory(plugin.keys()).createEgg(id, "§aTheMob " + id, List.of("§7Mob-ID: " + id))); });
        button(h, 14, Material.WRITABLE_BOOK, "Definition bearbeiten", List.of("Werte, Ausruestung, Drops und Bossphasen", "Katalogmobs erhalten eine eigene Override-Datei"), v -> configs.mob(v, id));
        button(h, 16, Material.SPAWNER, "Spawnpunkt einrichten", List.of("Assistent fuer alle bisherigen Spawnarten"), v -> spawnType(v, id));
        button(h, 28, Material.BOOK, "Mobkopie erstellen", List.of("Neue eindeutige ID, Original bleibt erhalten"), v -> configs.copyMob(v, id));
        button(h, 30, Material.COMPARATOR, "Jobs / Economy / Skill-XP", List.of("Mob-Konfiguration: integrations", "Auszahlungen bleiben standardmaessig unveraendert"), v -> configs.mob(v, id));
        // Checks for a free slot before running the spawner subcommand.
        button(h, 32, Material.SPAWNER, "TheMob-Blockspawner erhalten", List.of("Ein Spawner; mit dem passenden Mob-Ei bestuecken"), v -> { if (v.getInventory().firstEmpty() < 0) { v.sendMessage("§cInventar voll."); return; } execute(v, "spawner", "1"); });
        show(player, h);
    }
    /**
     * Gives nothing when the item is null or air, or when no slot is empty. Otherwise it adds a
     * clone and reports any leftover that did not fit, for example when the stack is larger than
     * the free space.
     */
    void give(Player player, ItemStack item) {
        if (item == null || item.getType().isAir()) { player.sendMessage("§cItem nicht verfuegbar."); return; }
        if (player.getInventory().firstEmpty() < 0) { player.sendMessage("§cInventar voll. Es wurde nichts ausgegeben."); return; }
        HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(item.clone());
        if (!leftover.isEmpty()) player.sendMessage("§cItem konnte nicht vollstaendig ausgegeben werden.");
    }
    /**
     * Same paging and search pattern as mobs(), over the plugin's gear ids plus three fixed
     * entries at the top.
     */
    void items(Player player, String filter, int requested) {
        ArrayList<Entry> entries = new ArrayList<>();
        entries.add(new Entry(Material.OAK_SIGN, "Suchen", List.of("Nach Item-ID filtern"), v -> prompt(v, "Teil der Item-ID", value -> items(v, value, 0), () -> items(v, filter, requested))));
        entries.add(new Entry(Material.CHEST, "Droptabellen / Fremditems", List.of("Mob auswaehlen und drops bearbeiten"), v -> mobs(v, "", 0, id -> configs.mob(v, id))));
        entries.add(new Entry(Material.ENDER_CHEST, "Fremditem testen", List.of("Installierte Provider: " + String.join(", ", plugin.api().itemProviders()), "Nur Admin: ein natives Item erhalten"), v -> {
            // themob.admin is checked when the prompt opens and again when the answer arrives,
            // because permissions can change during the two-minute wait. An unknown reference
            // yields null, and give() then reports it as unavailable.
            if (!allowed(v, "themob.admin")) { denied(v); return; } prompt(v, "Itemreferenz, z.B. mmoitems:SWORD/ID oder advancedcrates:KISTE", value -> { if (allowed(v, "themob.admin")) give(v, plugin.api().createItem(value).orElse(null)); items(v, filter, requested); }, () -> items(v, filter, requested)); }));
        // The filter is lower-cased before the substring match, and an empty filter matches every
        // id.
        for (String id : plugin.gear().ids().stream().sorted().filter(value -> value.contains(filter.toLowerCase(Locale.ROOT))).toList()) {
            ItemStack item = plugin.gear().item(id);
            entries.add(new Entry(item.getType(), id, List.of("Klicken: ein Item erhalten", "Ausruestungswerte: equipment.yml"), v -> { if (!allowed(v, "themob.admin")) { denied(v); return; } give(v, plugin.gear().item(id)); })); }
        page(player, "Itemkatalog", entries, requested, () -> open(player), page -> items(player, filter, page));
    }
    /**
     * Reads skills.yml from disk on every call, so the Saved value shown reflects the file, while
     * the Active now value comes from the live skill service.
     */
    void skills(Player player, int requested) {
        ArrayList<Entry> entries = new ArrayList<>();
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "skills.yml"));
        for (String target : TheMobSkills.targets()) {
            // Maps each target to its YAML key: "all" to "enabled", "bosses" and "items" to
            // "<target>.enabled", and any other target to its own name. A missing key counts as
            // enabled.
            String path = target.equals("all") ? "enabled" : (target.equals("bosses") || target.equals("items") ? target + ".enabled" : target);
            boolean enabled = saved.getBoolean(path, true);
            // The toggle sends the opposite of the saved value, not the live one, then rebuilds
            // the list so the new saved state shows.
            entries.add(new Entry(enabled ? Material.LIME_DYE : Material.GRAY_DYE, target, List.of("Laufend wirksam: " + plugin.skills().enabled(target), "Gespeichert: " + enabled, "Klick: fuer naechsten Neustart umschalten"), v -> { execute(v, "skills", target, enabled ? "aus" : "an"); skills(v, requested); }));
        }
        page(player, "Skillschalter", entries, requested, () -> open(player), page -> skills(player, page));
    }
    /**
     * Lists built-in integration statuses first, then menu extensions registered through the
     * Bukkit ServicesManager.
     */
    void integrations(Player player, int requested) {
        ArrayList<Entry> entries = new ArrayList<>();
        for (IntegrationStatus s : plugin.api().integrations()) entries.add(new Entry(s.state() == IntegrationStatus.State.ACTIVE ? Material.LIME_DYE : Material.GRAY_DYE, s.plugin(), List.of(s.state().name(), s.detail(), "Klicken: Einrichtung und Einstellungen"), v -> provider(v, s.plugin())));
        // At most 64 registered extensions are considered, and those whose plugin is disabled are
        // skipped.
        for (RegisteredServiceProvider<AdminMenuExtension> registration : Bukkit.getServicesManager().getRegistrations(AdminMenuExtension.class).stream().limit(64).toList()) {
            if (!registration.getPlugin().isEnabled()) continue;
            // Extensions are shown only to players holding the extension's own permission. Any
            // exception or linkage error from the extension only logs a warning, so one broken
            // extension cannot stop the menu from opening.
            try { AdminMenuExtension extension = registration.getProvider(); if (!player.hasPermission(extension.permission())) continue;
                // At click time, the plugin state, the registration's continued presence and the
                // permission are all checked again. The inventory is closed before control passes
                // to the extension's own open().
                entries.add(new Entry(extension.icon(), extension.title(), List.of("API-Erweiterung: " + registration.getPlugin().getName()), v -> { if (!registration.getPlugin().isEnabled() || !Bukkit.getServicesManager().getRegistrations(AdminMenuExtension.class).contains(registration) || !v.hasPermission(extension.permission())) { denied(v); return; } v.closeInventory(); extension.open(v); }));
            } catch (Exception | LinkageError problem) { plugin.getLogger().warning("Admin-Erweiterung konnte nicht angezeigt werden: " + registration.getPlugin().getName()); }
        }
        page(player, "Anbindungen / API", entries, requested, () -> open(player), page -> integrations(player, page));
    }
    /**
     * Status may be missing, for example when the integration list changed, in which case the info
     * book says not available and the buttons still work.
     */
    void provider(Player player, String name) {
        AdminMenuHolder h = screen(player, "Anbindung | " + name, () -> integrations(player, 0));
        IntegrationStatus status = plugin.api().integrations().stream().filter(s -> s.plugin().equals(name)).findFirst().orElse(null);
        button(h, 13, Material.BOOK, name, status == null ? List.of("Nicht verfuegbar") : List.of(status.state().name(), status.detail()), null);
        // Enable and disable only record a choice through the connect subcommand; the screen is
        // rebuilt afterwards to show the status again.
        button(h, 29, Material.LIME_DYE, "Aktivierung vormerken", List.of("Gespeichert fuer vollstaendigen Serverneustart"), v -> { execute(v, "connect", name, "enable"); provider(v, name); });
        button(h, 33, Material.GRAY_DYE, "Deaktivierung vormerken", List.of("Gespeichert fuer vollstaendigen Serverneustart"), v -> { execute(v, "connect", name, "disable"); provider(v, name); });
        button(h, 40, Material.COMPARATOR, "TheMob-Anbindung konfigurieren", List.of("config.yml > integrations", "Keine fremden Plugin-Dateien werden veraendert"), v -> configs.open(v, "config.yml"));
        // Extra slot 31 button exists only for the integration named exactly "BattlePass".
        if (name.equals("BattlePass")) button(h, 31, Material.WRITABLE_BOOK, "Aufgabenprofile bearbeiten", List.of("Killgruppen: battlepass.yml", "Aktive Wochen verwaltet BattlePass selbst"), v -> configs.open(v, "battlepass.yml"));
        show(player, h);
    }
    /**
     * Hub for spawn work. New spawns go through the mob picker into spawnType(), and the rest
     * opens the config editor or the live point list.
     */
    void spawns(Player player) {
        AdminMenuHolder h = screen(player, "Spawns und Wellen", () -> open(player));
        button(h, 11, Material.SPAWNER, "Neuer Spawn", List.of("Mob und Spawnart waehlen", "Nutzen dieselben Dienste wie die Befehle"), v -> mobs(v, "", 0, id -> spawnType(v, id)));
        button(h, 15, Material.WRITABLE_BOOK, "Alle Spawnpunkte bearbeiten", List.of("Auch Welt, Radien, Nachrichten und aktiv/inaktiv", "Datei: auto_spawn.yml; Anwenden nach Speichern"), v -> configs.open(v, "auto_spawn.yml"));
        button(h, 22, Material.BOOKSHELF, "Laufende Spawnpunkte", List.of("Alle Arten und temporaere ONETIME-Punkte", "Details ansehen und bestaetigt entfernen"), v -> spawnList(v, 0));
        button(h, 31, Material.COMPARATOR, "Spawnlimits und Hot-/Cold-Zonen", List.of("Datei: config.yml"), v -> configs.open(v, "config.yml"));
        show(player, h);
    }
    /**
     * Builds each point's detail screen inside its click lambda, capturing the point object.
     * Delete therefore acts on the spawn id as it was when the list was built.
     */
    void spawnList(Player player, int requested) {
        ArrayList<Entry> entries = new ArrayList<>();
        for (SpawnPoint point : plugin.spawns().points()) entries.add(new Entry(Material.SPAWNER, point.mobId(), List.of(point.type().name(), point.spawnId(), "Intervall: " + point.intervalSeconds() + " s | Limit: " + point.maxSpawns(), "Modus: " + point.mode() + " | Aktiv: " + point.enabled(), "Klicken: Details"), v -> {
            AdminMenuHolder h = screen(v, "Spawnpunkt | " + point.mobId(), () -> spawnList(v, requested));
            button(h, 13, Material.BOOK, point.mobId(), List.of(point.spawnId(), point.type().name(), "Welt: " + Objects.toString(point.worldName(), "Spieler"), "Zielspieler: " + Objects.toString(point.playerName(), "-"), "Radius: " + point.minRadius() + ".." + point.maxRadius(), "Abstand: " + point.minDistance() + ".." + point.maxDistance()), null);
            button(h, 29, Material.WRITABLE_BOOK, "Datei bearbeiten", List.of("Gespeicherte ENDLESS-Punkte in auto_spawn.yml", "ONETIME-Punkte sind nur temporaer"), viewer -> configs.open(viewer, "auto_spawn.yml"));
            // Deletion needs themob.spawn.delete at confirm time. deleteBySpawnId returning false
            // means the point was already gone, which is reported as a notice rather than an
            // error.
            button(h, 33, Material.REDSTONE_BLOCK, "Spawnpunkt entfernen", List.of("Wird sofort beendet und gespeichert"), viewer -> confirm(viewer, "Spawnpunkt entfernen", List.of(point.spawnId(), "Bereits gespawnte Mobs werden dadurch nicht getoetet"), "themob.spawn.delete", () -> { boolean removed = plugin.spawns().deleteBySpawnId(point.spawnId()); viewer.sendMessage(removed ? "§aSpawnpunkt entfernt." : "§eSpawnpunkt nicht mehr vorhanden."); spawnList(viewer, requested); }, () -> spawnList(viewer, requested)));
            show(v, h); }));
        page(player, "Laufende Spawnpunkte", entries, requested, () -> spawns(player), page -> spawnList(player, page));
    }
    /**
     * Offers four spawn types at fixed slots; Map.of has no defined order, but each button's slot
     * comes from its key, so the layout stays the same.
     */
    void spawnType(Player player, String id) {
        AdminMenuHolder h = screen(player, "Spawnart | " + id, () -> mob(player, id));
        // Every type button requires themob.spawn.set before the wizard starts.
        for (Map.Entry<Integer, String> item : Map.of(10, "autospawn", 12, "randomradius", 14, "followplayer", 16, "randomworld").entrySet()) {
            button(h, item.getKey(), Material.SPAWNER, item.getValue(), List.of("Assistent mit geprueften Zahlen"), v -> {
                if (!allowed(v, "themob.spawn.set")) { denied(v); return; }
                // For followplayer the target player name is asked first and stored at index 0 of
                // values. The numeric questions then start at step 0 as for the other types.
                ArrayList<String> values = new ArrayList<>(); if (item.getValue().equals("followplayer")) prompt(v, "Name des Zielspielers", text -> { values.add(text); spawnQuestions(v, id, item.getValue(), values, 0); }, () -> spawnType(v, id));
                else spawnQuestions(v, id, item.getValue(), values, 0); });
        }
        show(player, h);
    }
    /**
     * Recursive wizard: each prompt answer is parsed, checked and appended, then spawnQuestions is
     * called again with step + 1 until all questions are answered. Any thrown exception ends up in
     * chat(), which shows the message and returns to spawnType().
     */
    void spawnQuestions(Player player, String id, String type, List<String> values, int step) {
        // randomradius and followplayer ask four numbers; randomworld and autospawn ask only
        // interval and maximum.
        String[] questions = type.equals("randomradius") ? new String[]{"Intervall in Sekunden (1..86400)", "Maximal gleichzeitig (1..1000)", "Minimalradius (0..512)", "Maximalradius (0..512)"}
                : type.equals("followplayer") ? new String[]{"Intervall in Sekunden (1..86400)", "Maximal gleichzeitig (1..1000)", "Mindestabstand (0..512)", "Maximalabstand (0..512)"}
                : type.equals("randomworld") ? new String[]{"Intervall in Sekunden (1..86400)", "Maximal gleichzeitig (1..1000)"} : new String[]{"Intervall in Sekunden (1..86400)", "Maximal gleichzeitig (1..1000)"};
        // The range depends on step: step 0 is 1..86400, step 1 is 1..1000, steps 2 and 3 are
        // 0..512. For example, answering 600 at step 2 throws; text that is not a number throws
        // NumberFormatException; both lead back to the type selection.
        if (step < questions.length) { prompt(player, questions[step], text -> { int n = Integer.parseInt(text); int min = step < 2 ? 1 : 0; int max = step == 0 ? 86400 : step == 1 ? 1000 : 512; if (n < min || n > max) throw new IllegalArgumentException("Zahl ausserhalb des erlaubten Bereichs"); values.add(Integer.toString(n)); spawnQuestions(player, id, type, values, step + 1); }, () -> spawnType(player, id)); return; }
        // followplayer stores the target player name first, so the numbers start one slot later
        if (questions.length == 4) { int offset = type.equals("followplayer") ? 1 : 0; if (Integer.parseInt(values.get(offset + 2)) > Integer.parseInt(values.get(offset + 3))) throw new IllegalArgumentException("Minimalabstand darf nicht groesser als Maximalabstand sein"); }
        // The position is captured when the confirmation is built and checked again on confirm, so
        // a spawn point is never placed where the player walked to in between.
        Location location = player.getLocation().clone();
        // This final step runs from inside the last prompt's action, so the min/max exception
        // above is also reported by chat() and followed by the cancel action.
        confirm(player, "Spawnpunkt anlegen", List.of(id, "Art: " + type, "Welt/Ort: " + location.getWorld().getName() + " " + location.getBlockX() + ", " + location.getBlockZ(), "Wird sofort gespeichert und aktiviert"), "themob.spawn.set", () -> {
            // Confirming after moving to another world or more than 2 blocks away (squared
            // distance 4.0) aborts back to the spawn hub.
            if (!player.getWorld().equals(location.getWorld()) || player.getLocation().distanceSquared(location) > 4.0) { player.sendMessage("§cPosition geaendert; Assistent erneut oeffnen."); spawns(player); return; }
            // Builds "set <type> [player] <id> <interval> <max>"; offset skips the player name for
            // followplayer.
            ArrayList<String> args = new ArrayList<>(List.of("set", type)); if (type.equals("followplayer")) args.add(values.get(0)); args.add(id); int offset = type.equals("followplayer") ? 1 : 0; args.add(values.get(offset)); args.add(values.get(offset + 1));
            // Appends type-specific arguments. For example, randomradius answers 30, 5, 10, 40
            // give "set randomradius <id> 30 5 10 40". followplayer adds "endless", the two
            // distances and an empty argument, and randomworld adds "endless", "60" and an empty
            // argument.
            if (type.equals("randomradius")) { args.add(values.get(2)); args.add(values.get(3)); } if (type.equals("followplayer")) { args.add("endless"); args.add(values.get(3)); args.add(values.get(4)); args.add(""); } if (type.equals("randomworld")) { args.add("endless"); args.add("60"); args.add(""); }
            execute(player, args.toArray(String[]::new)); spawns(player); }, () -> spawnType(player, id));
    }
    /**
     * Combines three fixed actions with one entry per dungeon record. The status line is read when
     * the list is built, and clicking it rebuilds the list to refresh it.
     */
    void dungeons(Player player, int requested) {
        ArrayList<Entry> entries = new ArrayList<>();
        entries.add(new Entry(Material.END_STONE_BRICKS, "Dungeon erzeugen", List.of("Vorschau und Bestaetigung vor Terrainveraenderung"), this::dungeonStyles));
        entries.add(new Entry(Material.REPEATER, "Baustatus", List.of(plugin.dungeons().status()), v -> dungeons(v, requested)));
        // Cancelling a build needs themob.dungeon.admin at confirm time.
        entries.add(new Entry(Material.REDSTONE_BLOCK, "Aktiven Bau abbrechen", List.of("Bestaetigung erforderlich; fertige Bloecke bleiben"), v -> confirm(v, "Bau abbrechen", List.of(plugin.dungeons().status(), "Teilbauten bleiben geschuetzt und koennen fortgesetzt werden"), "themob.dungeon.admin", () -> { execute(v, "dungeon", "cancel"); dungeons(v, requested); }, () -> dungeons(v, requested))));
        for (DungeonRecord record : plugin.dungeons().records()) entries.add(new Entry(Material.STONE_BRICKS, record.id, List.of(record.style.label(), record.state.name(), record.levels + " Ebenen", record.pathLength + " Bloecke Weg"), v -> dungeon(v, record.id)));
        page(player, "Dungeons", entries, requested, () -> open(player), page -> dungeons(player, page));
    }
    /**
     * The seven styles fit on one page, so the page navigator is a no-op.
     */
    void dungeonStyles(Player player) {
        ArrayList<Entry> entries = new ArrayList<>();
        for (String style : List.of("random", "krypta", "turm", "mine", "weltenbaum", "gottesturm", "labyrinth"))
            entries.add(new Entry(Material.STONE_BRICKS, style, List.of("Grosse Anlage; mindestens 500 Bloecke Wegenetz"), v -> {
                // The anchor is the player's position when the style is clicked; confirming
                // requires the same world and at most 2 blocks of movement, otherwise the style
                // list is reopened.
                Location at = v.getLocation().clone(); confirm(v, "Dungeon: " + style, List.of("Welt: " + at.getWorld().getName(), "Anker: " + at.getBlockX() + ", " + at.getBlockZ(), "Vorhandenes Terrain im Baufeld wird entfernt!", "Nur bei freiem, freigegebenem Baufeld bestaetigen"), "themob.dungeon.admin", () -> {
                    if (!v.getWorld().equals(at.getWorld()) || v.getLocation().distanceSquared(at) > 4.0) { v.sendMessage("§cPosition geaendert. Vorschau erneut oeffnen."); dungeonStyles(v); return; } execute(v, "dungeon", style); dungeons(v, 0); }, () -> dungeonStyles(v)); }));
        page(player, "Dungeonbau waehlen", entries, 0, () -> dungeons(player, 0), page -> {});
    }
    /**
     * A missing record, for example one that was deleted, sends the player back to the dungeon
     * list.
     */
    void dungeon(Player player, String id) {
        // Every button here sends a dungeon subcommand for this id and then rebuilds the screen.
        // Relocating the altar and resuming a build first need confirmation with
        // themob.dungeon.admin.
        DungeonRecord record = plugin.dungeons().get(id); if (record == null) { dungeons(player, 0); return; }
        AdminMenuHolder h = screen(player, "Dungeon | " + id, () -> dungeons(player, 0));
        button(h, 4, Material.BOOK, record.style.label(), List.of(record.state.name(), record.levels + " Ebenen", record.pathLength + " Bloecke Wegenetz", "Endboss: " + record.completionBossId), null);
        button(h, 10, Material.ENDER_PEARL, "Betreten", List.of(), v -> { v.closeInventory(); execute(v, "dungeon", "enter", id); });
        button(h, 12, Material.OAK_DOOR, "Verlassen", List.of(), v -> { v.closeInventory(); execute(v, "dungeon", "leave"); });
        button(h, 14, Material.DIAMOND_PICKAXE, "Baumodus an/aus", List.of("Nur Admin; bestehende Schutzregeln gelten"), v -> { execute(v, "dungeon", "edit", id); dungeon(v, id); });
        button(h, 16, Material.BARRIER, "Baumodus aus", List.of(), v -> { execute(v, "dungeon", "edit", "off"); dungeon(v, id); });
        button(h, 28, Material.ZOMBIE_HEAD, "Endboss festlegen", List.of("Boss-Mob-ID waehlen; spawnt selbst keinen Boss"), v -> mobs(v, "", 0, mob -> { execute(v, "dungeon", "boss", id, mob); dungeon(v, id); }));
        button(h, 30, Material.RED_DYE, "Endbosswertung ausschalten", List.of(), v -> { execute(v, "dungeon", "boss", id, "off"); dungeon(v, id); });
        button(h, 32, Material.ENCHANTING_TABLE, "Ausgangsaltar reparieren", List.of("Standardposition im Bossraum"), v -> { execute(v, "dungeon", "altar", id); dungeon(v, id); });
        button(h, 34, Material.BEACON, "Altar an aktueller Position", List.of("Bestehende Bloecke in der Altarform werden geaendert"), v -> confirm(v, "Altar versetzen", List.of(id, "Aktuelle Position im Dungeon verwenden"), "themob.dungeon.admin", () -> { execute(v, "dungeon", "altar", id, "here"); dungeon(v, id); }, () -> dungeon(v, id)));
        button(h, 40, Material.REPEATER, "Bau fortsetzen", List.of("Nur fuer unterbrochene/abgebrochene Anlagen"), v -> confirm(v, "Dungeonbau fortsetzen", List.of(id, "Terrain im restlichen Baufeld wird wieder veraendert"), "themob.dungeon.admin", () -> { execute(v, "dungeon", "resume", id); dungeon(v, id); }, () -> dungeon(v, id)));
        show(player, h);
    }
    void maintenance(Player player) {
        AdminMenuHolder h = screen(player, "Diagnose und Wartung", () -> open(player));
        // TPS is formatted with Locale.ROOT, so it always uses a decimal point. Clicking the
        // button rebuilds the screen to refresh the numbers.
        button(h, 10, Material.CLOCK, "Leistung", List.of(String.format(Locale.ROOT, "TPS: %.2f", plugin.automation().tps().tps1m()), "Geladene Mobs: " + plugin.mobs().getAllLivingMobs().size(), "Cold-Zone: " + plugin.activity().coldCount()), v -> maintenance(v));
        button(h, 12, Material.COMPARATOR, "Limits / Hot-Cold konfigurieren", List.of("config.yml bearbeiten"), v -> configs.open(v, "config.yml"));
        button(h, 14, Material.WRITABLE_BOOK, "Kompass und HUD", List.of("config.yml: navigation-hud / mob-radar", "CoinOverlay besitzt weiterhin das gemeinsame Paket"), v -> configs.open(v, "config.yml"));
        button(h, 16, Material.BOOK, "Ereignisse / API", List.of("Mob-, Phasen-, Schaden-, Beute- und Dungeonereignisse", "Bukkit ServicesManager; API-JAR nicht installieren"), v -> integrations(v, 0));
        button(h, 20, Material.REDSTONE_TORCH, "Debuganzeige umschalten", List.of("Verwendet den bestehenden Debug-Befehl"), v -> { execute(v, "debug"); maintenance(v); });
        button(h, 22, Material.MAP, "Eigenes Navigations-HUD an/aus", List.of("Aendert nur deine eigene HUD-Anzeige"), v -> { execute(v, "toggle", "hud"); maintenance(v); });
        button(h, 24, Material.PLAYER_HEAD, "Kopftextur auslesen", List.of("Kopf in der Haupthand halten", "Verwendet /mob get base64"), v -> { execute(v, "get", "base64"); maintenance(v); });
        button(h, 29, Material.REDSTONE_BLOCK, "Aktive Mobs entfernen", List.of("Keine Kills, Beute oder Aufgabenfortschritte"), v -> confirm(v, "Alle TheMob-Mobs entfernen", List.of("Alle aktuell verwalteten Mobs werden entfernt", "Diese Aktion erzeugt keine Belohnungen"), "themob.killall", () -> { execute(v, "killall"); maintenance(v); }, () -> maintenance(v)));
        // The inventory is closed before the reload runs. Afterwards the menu is reopened through
        // plugin.adminMenus() instead of this instance, and only when that lookup is not null.
        button(h, 33, Material.REPEATER, "Mob-/Konfigurationsdaten neu laden", List.of("Entfernt aktive Mobs und beendet aktuelle Systeme", "Integrationen und Skills benoetigen vollstaendigen Neustart"), v -> confirm(v, "Hard-Reload", List.of("Aktive TheMob-Mobs werden entfernt", "Ungespeicherte Menueentwuerfe werden verworfen!", "Mobdateien, Spawns und Konfiguration werden neu geladen", "Skills und Anbindungen bleiben bis zum Neustart vorgemerkt"), "themob.reload", () -> { v.closeInventory(); execute(v, "reload"); if (plugin.adminMenus() != null) plugin.adminMenus().open(v); }, () -> maintenance(v)));
        show(player, h);
    }
    /**
     * Cancels every click while an admin menu is the top view, including clicks in the player's
     * own inventory, before any further checks, so items can never be moved.
     */
    @EventHandler(priority = EventPriority.HIGHEST) public void click(InventoryClickEvent event) {
        if (Views.top(event.getView()) == null || !(Views.top(event.getView()).getHolder() instanceof AdminMenuHolder h)) return;
        // Ignores clicks by non-players, after close(), on menus of another generation or another
        // owner, and by players who lost menu access.
        event.setCancelled(true); if (!(event.getWhoClicked() instanceof Player player) || closed || !generation.equals(h.generation) || !player.getUniqueId().equals(h.owner) || !mayOpen(player)) return;
        // Raw slots 0..53 are the menu itself. Only plain left clicks count, and only on the
        // inventory recorded as this session's current screen.
        Session session = sessions.get(player.getUniqueId()); if (session == null || session.inventory != h.getInventory() || event.getRawSlot() < 0 || event.getRawSlot() >= 54 || event.getClick() != ClickType.LEFT) return;
        Consumer<Player> action = h.actions.get(event.getRawSlot()); if (action == null) return;
        // The action runs later on the main thread, after the click event has finished. By then
        // the menu might have changed, so closure, permission, the open view and the session
        // screen are all checked again, and exceptions become chat messages.
        Bukkit.getScheduler().runTask(plugin, () -> { if (closed || !allowed(player, "themob.admin.menu") || Views.top(player.getOpenInventory()) != h.getInventory() || session(player).inventory != h.getInventory()) return; session(player).touched = System.nanoTime(); try { action.accept(player); } catch (Exception problem) { error(player, problem); } });
    }
    /**
     * Drags are cancelled for the same reason as clicks; no action is run for them.
     */
    @EventHandler(priority = EventPriority.HIGHEST) public void drag(InventoryDragEvent event) { if (Views.top(event.getView()) != null && Views.top(event.getView()).getHolder() instanceof AdminMenuHolder) event.setCancelled(true); }
    /**
     * LOWEST priority lets this handler claim the message early in the chat event chain. remove()
     * claims the prompt atomically, so a second quick message cannot answer the same prompt.
     */
    @EventHandler(priority = EventPriority.LOWEST) public void chat(AsyncPlayerChatEvent event) {
        // The message is cancelled for any claimed prompt, even an expired or superseded one, so
        // the answer never reaches public chat.
        Prompt pending = prompts.remove(event.getPlayer().getUniqueId()); if (pending == null) return; event.setCancelled(true);
        // AsyncPlayerChatEvent can run off the main thread, so the answer is handled in a task
        // scheduled onto the main thread.
        String text = event.getMessage(); Player player = event.getPlayer(); Bukkit.getScheduler().runTask(plugin, () -> {
            // Drops the answer when the plugin is closed, access is gone, the player left, the
            // deadline passed, or the session expects a different prompt id.
            if (closed || !mayOpen(player) || !player.isOnline() || pending.expires() < System.nanoTime() || !pending.id().equals(session(player).prompt)) return;
            // The session id is cleared before running the callback, so a prompt opened inside the
            // callback sets a fresh id. "abbrechen" in any case runs the cancel action, and a
            // failing answer shows its error and also runs cancel.
            session(player).prompt = null; try { if (text.equalsIgnoreCase("abbrechen")) pending.cancel().run(); else pending.action().accept(text); } catch (Exception problem) { error(player, problem); pending.cancel().run(); }
        });
    }
    /**
     * Leaving drops both the prompt and the session, which discards any open settings draft of
     * that player.
     */
    @EventHandler public void quit(PlayerQuitEvent event) { prompts.remove(event.getPlayer().getUniqueId()); sessions.remove(event.getPlayer().getUniqueId()); }
    /**
     * closed is set first so already scheduled click and chat tasks return early. Then the timer
     * stops, listeners are removed, admin views of online players are closed and all state is
     * cleared.
     */
    @Override public void close() { closed = true; cleanup.cancel(); HandlerList.unregisterAll(this); prompts.clear(); for (Player player : Bukkit.getOnlinePlayers()) if (viewing(player)) player.closeInventory(); sessions.clear(); }
}
