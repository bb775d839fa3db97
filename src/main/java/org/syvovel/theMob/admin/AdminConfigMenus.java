/*
 * Builds an in-game chest-menu editor for the plugin's YAML files. It lists the editable .yml
 * files and loads one into a per-player draft (AdminDocument) kept in the admin session. It then
 * walks the draft's map/list tree by a path of keys and indices: containers show their children,
 * while leaves get a value screen for toggling or re-entering. Changes go through the session
 * draft and reach disk only through a confirmed save. It also locates, copies or creates mob
 * definition files under mobs/, rejecting symbolic links and IDs that are already loaded or
 * stored.
 */
package org.syvovel.theMob.admin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.syvovel.theMob.core.AtomicYaml;

/**
 * Editor-Baum für YAML-Dateien, Mobdefinitionen und Kataloge.
 */
final class AdminConfigMenus {
    private final AdminMenus ui;
    /**
     * Root of the plugin data folder; every listed, opened and created path is resolved against
     * it.
     */
    private final Path data;

    AdminConfigMenus(AdminMenus ui) { this.ui = ui; this.data = ui.plugin.getDataFolder().toPath(); }

    /**
     * Returns false after sending the denial, so callers only need to return early.
     */
    private boolean access(Player p) {
        if (ui.allowed(p, "themob.admin.edit")) return true;
        ui.denied(p); return false;
    }

    /**
     * Lists .yml files up to depth 9 in sorted order. Files under mobs/ are always editable;
     * top-level files need a bundled default. Nested files outside mobs/ are never shown, e.g.
     * config.yml with a resource and mobs/boss/a.yml appear, data/x.yml does not.
     */
    void files(Player p, int number) {
        if (!access(p)) return;
        List<AdminMenus.Entry> files = new ArrayList<>();
        try (var stream = Files.walk(data, 9)) {
            for (Path file : stream.filter(Files::isRegularFile).filter(f -> f.getFileName().toString().endsWith(".yml")).sorted().toList()) {
                Path relative = data.relativize(file);
                // Backslashes become slashes so the mobs/ prefix and resource lookups work on
                // Windows paths too.
                String name = relative.toString().replace('\\', '/');
                // "/." catches a hidden folder or file at any depth below the root,
                // startsWith(".") the top-level case.
                if (name.contains("/.") || name.startsWith(".") || Files.isSymbolicLink(file)) continue;
                boolean editable = name.startsWith("mobs/");
                // Top-level files are only editable if the plugin ships a default for them
                if (relative.getNameCount() == 1) {
                    // The stream is opened only to test presence; try-with-resources accepts a
                    // null resource and then skips close.
                    try (InputStream resource = ui.plugin.getResource(name)) {
                        editable = resource != null &&
                                !name.equals("plugin.yml") && !name.contains("examples") && !name.equals("battlepass-dungeons.yml");
                    }
                }
                if (!editable) continue;
                files.add(new AdminMenus.Entry(Material.WRITABLE_BOOK, name, List.of("Vollstaendig bearbeiten: Werte, Abschnitte und Listen", "Speicherung mit Versionspruefung und .admin.bak"), v -> open(v, name)));
            }
        } catch (Exception e) { ui.error(p, e); }
        // If the walk fails, the error is shown but the page still opens with the entries
        // collected so far; paging reruns the whole walk.
        ui.page(p, "TheMob-Einstellungen", files, number, () -> ui.open(p), n -> files(p, n));
    }

    /**
     * Replaces the session draft, asking first when the current draft is dirty; declining returns
     * to the old draft's root.
     */
    void open(Player p, String relative) {
        if (!access(p)) return;
        Runnable load = () -> {
            try {
                AdminDocument document = new AdminDocument(data, relative);
                // Both separators are checked because mob() passes a platform-specific relative
                // path.
                if (!relative.contains("/") && !relative.contains("\\")) {
                    try (InputStream resource = ui.plugin.getResource(relative)) {
                        if (resource != null) {
                            YamlConfiguration defaults = new YamlConfiguration();
                            defaults.load(new InputStreamReader(resource, StandardCharsets.UTF_8));
                            document.defaults(defaults);
                        }
                    }
                }
                // The draft is stored only after construction and defaults succeed, so a failure
                // keeps the previous draft.
                ui.session(p).document = document;
                tree(p, List.of(), 0);
            } catch (Exception e) { ui.error(p, e); }
        };
        AdminDocument current = ui.session(p).document;
        if (current == null || !current.dirty()) load.run();
        else ui.confirm(p, "Entwurf wechseln", List.of("Ungespeicherte Aenderungen in " + current.name() + " verwerfen?", "Gespeicherte Dateien werden dadurch nicht geaendert"), "themob.admin.edit", load, () -> tree(p, List.of(), 0));
    }

    /**
     * Paths are immutable lists of String keys and Integer list indices. A path that resolves to a
     * non-container is handed to the value screen instead.
     */
    void tree(Player p, List<Object> path, int requested) {
        if (!access(p)) return;
        AdminDocument document = ui.session(p).document;
        // With no draft in the session, the file list is shown instead.
        if (document == null) { files(p, 0); return; }
        Object value = document.get(path);
        if (!(value instanceof Map<?, ?>) && !(value instanceof List<?>)) { scalar(p, path); return; }
        List<AdminMenus.Entry> entries = new ArrayList<>();
        entries.add(new AdminMenus.Entry(Material.EMERALD, "Speichern", List.of(document.name(), document.dirty() ? "Entwurf enthaelt Aenderungen" : "Keine Aenderung", "Erst speichern, danach bewusst anwenden/neustarten"), v -> save(v, path, requested)));
        entries.add(new AdminMenus.Entry(Material.WRITABLE_BOOK, "Eintrag hinzufuegen", List.of(value instanceof List ? "Neues Listenelement" : "Neuer Schluessel mit frei waehlbarem Typ"), v -> add(v, path)));
        // The root cannot be removed, so parent() is never called on an empty path from here.
        if (!path.isEmpty()) entries.add(new AdminMenus.Entry(Material.RED_DYE, "Diesen Abschnitt entfernen", List.of("Loeschen erfordert Bestaetigung"), v -> remove(v, path)));
        if (value instanceof Map<?, ?> map) {
            for (var entry : map.entrySet()) {
                // Map keys are turned into strings, so a numeric YAML key becomes a string path
                // segment.
                List<Object> child = child(path, entry.getKey().toString());
                Object node = entry.getValue();
                entries.add(new AdminMenus.Entry(icon(node), entry.getKey().toString(), List.of(preview(node), "Klicken zum Oeffnen/Bearbeiten"), v -> tree(v, child, 0)));
            }
        } else if (value instanceof List<?> list) {
            for (int i = 0; i < list.size(); i++) {
                List<Object> child = child(path, i);
                Object node = list.get(i);
                // Labels are 1-based, while paths use the 0-based index: the third element shows
                // "Eintrag 3" with index 2.
                entries.add(new AdminMenus.Entry(icon(node), "Eintrag " + (i + 1), List.of(preview(node), "Klicken zum Oeffnen/Bearbeiten"), v -> tree(v, child, 0)));
            }
        }
        // Back goes from the root to the file list, otherwise one level up.
        ui.page(p, document.name() + " | " + (path.isEmpty() ? "Wurzel" : path.get(path.size() - 1)), entries, requested,
                () -> { if (path.isEmpty()) files(p, 0); else tree(p, parent(path), 0); }, n -> tree(p, path, n));
    }

    private static Material icon(Object value) {
        return value instanceof Map ? Material.CHEST : value instanceof List ? Material.BOOKSHELF :
                value instanceof Boolean b ? (b ? Material.LIME_DYE : Material.GRAY_DYE) : value instanceof Number ? Material.COMPARATOR : Material.PAPER;
    }

    private static String preview(Object value) {
        if (value instanceof Map<?, ?> map) return "Abschnitt: " + map.size() + " Eintraege";
        if (value instanceof List<?> list) return "Liste: " + list.size() + " Eintraege";
        return String.valueOf(value);
    }

    /**
     * Returns an unmodifiable copy so paths captured by click lambdas cannot change later, e.g.
     * child([stats], 2) gives [stats, 2].
     */
    static List<Object> child(List<Object> path, Object key) {
        ArrayList<Object> copy = new ArrayList<>(path); copy.add(key); return List.copyOf(copy);
    }

    /**
     * Precondition: path is non-empty; subList(0, -1) would throw on an empty path.
     */
    static List<Object> parent(List<Object> path) { return List.copyOf(path.subList(0, path.size() - 1)); }

    /**
     * The old value is read once when the screen is built; every change rebuilds the screen so it
     * is read again.
     */
    void scalar(Player p, List<Object> path) {
        if (!access(p)) return;
        AdminDocument document = ui.session(p).document; Object old = document.get(path);
        AdminMenuHolder h = ui.screen(p, "Wert | " + path.get(path.size() - 1), () -> tree(p, parent(path), 0));
        // A null value is labelled as text.
        ui.button(h, 13, icon(old), path.get(path.size() - 1).toString(), List.of("Aktuell: " + preview(old), "Typ: " + (old == null ? "Text" : old.getClass().getSimpleName()), "Datei: " + document.name()), null);
        ui.button(h, 29, Material.LIME_DYE, old instanceof Boolean ? "Umschalten" : "Wert aendern", List.of("Aendert nur den Entwurf"), v -> {
            if (!access(v)) return;
            // Booleans are flipped directly without a prompt.
            if (old instanceof Boolean b) { document.set(path, !b); scalar(v, path); }
            else ui.prompt(v, "Neuer Wert fuer " + path.get(path.size() - 1) + " (Typ bleibt erhalten)", input -> {
                if (!access(v)) return;
                // The typed text is converted by AdminDocument.scalar using the old value, and the
                // permission is checked again when the answer arrives.
                document.set(path, AdminDocument.scalar(old, input)); scalar(v, path); }, () -> scalar(v, path));
        });
        ui.button(h, 31, Material.EMERALD, "Speichern", List.of("Datei pruefen und sichern"), v -> save(v, path, 0));
        ui.button(h, 33, Material.RED_DYE, "Eintrag entfernen", List.of("Bestaetigung erforderlich"), v -> remove(v, path));
        ui.show(p, h);
    }

    /**
     * There is no access() call here; the edit permission is passed to the confirmation instead.
     * Confirming deletes and moves to the parent, cancelling stays on the node.
     */
    private void remove(Player p, List<Object> path) {
        AdminDocument document = ui.session(p).document;
        ui.confirm(p, "Eintrag loeschen", List.of(document.name(), path.toString(), "Aendert nur den Entwurf; danach speichern"), "themob.admin.edit", () -> { document.delete(path); tree(p, parent(path), 0); }, () -> tree(p, path, 0));
    }

    private void add(Player p, List<Object> path) {
        if (!access(p)) return;
        AdminDocument document = ui.session(p).document; Object container = document.get(path);
        // List elements need no key, so null is passed; maps first ask for the key.
        if (container instanceof List<?>) types(p, path, null);
        else ui.prompt(p, "Neuer Schluessel (ohne Punkt); z.B. neue_phase", key -> types(p, path, key), () -> tree(p, path, 0));
    }

    private void types(Player p, List<Object> path, String key) {
        AdminMenuHolder h = ui.screen(p, "Neuer Eintrag | Typ", () -> tree(p, path, 0));
        // Map.of has no fixed iteration order, but each type is bound to its own slot, so the
        // layout stays the same.
        for (var entry : Map.of(10, "Text", 12, "Zahl", 14, "Schalter", 16, "Abschnitt", 28, "Liste", 30, "Dezimalzahl").entrySet()) {
            ui.button(h, entry.getKey(), Material.PAPER, entry.getValue(), List.of("Werttyp festlegen"), v -> {
                if (!access(v)) return;
                AdminDocument document = ui.session(v).document;
                // "Text" falls to the default and starts as an empty string; new sections use
                // LinkedHashMap to keep key order.
                Object value = switch (entry.getValue()) { case "Zahl" -> 0; case "Dezimalzahl" -> 0.0; case "Schalter" -> false; case "Abschnitt" -> new LinkedHashMap<>(); case "Liste" -> new ArrayList<>(); default -> ""; };
                document.add(path, key, value); tree(v, path, 0);
            });
        }
        ui.show(p, h);
    }

    /**
     * On success and on failure the same node and page are reopened, so a failed save leaves the
     * draft in place.
     */
    private void save(Player p, List<Object> path, int page) {
        if (!access(p)) return;
        AdminDocument document = ui.session(p).document;
        ui.confirm(p, "Konfiguration speichern", List.of(document.name(), "Validiert den kompletten Dateibaum", "Vorherige Datei: " + document.name() + ".admin.bak", "Noch keine laufenden Mobs oder Spielerwerte aendern", "Integrationen/Skills: vollstaendiger Neustart"), "themob.admin.edit", () -> {
            try { document.save(); p.sendMessage("§aGespeichert und gesichert. Einstellungen nach Neustart aktiv; Mobdaten optional ueber bestaetigten Hard-Reload laden."); tree(p, path, page); }
            catch (Exception e) { ui.error(p, e); tree(p, path, page); }
        }, () -> tree(p, path, page));
    }

    /**
     * Looks for a stored file whose mob-id, or a name derived from its path, matches
     * case-insensitively. For example, mobs/undead/zombie_king.yml without mob-id matches
     * "undead_zombie_king". Otherwise it offers to copy the loaded config into a new override
     * file.
     */
    void mob(Player p, String id) {
        if (!access(p)) return;
        try {
            Path mobs = data.resolve("mobs");
            try (var stream = Files.walk(mobs, 9)) {
                for (Path file : stream.filter(Files::isRegularFile).filter(f -> f.toString().endsWith(".yml")).toList()) {
                    // Paths containing ".installed" are skipped.
                    if (Files.isSymbolicLink(file) || file.toString().contains(".installed")) continue;
                    var cfg = AtomicYaml.read(file); String fallback = mobs.relativize(file).toString().replace('\\', '_').replace('/', '_').replaceFirst("\\.yml$", "");
                    if (id.equalsIgnoreCase(cfg.getString("mob-id", fallback))) { open(p, data.relativize(file).toString()); return; }
                }
            }
            // An unknown ID is thrown into the outer catch and shown as an error.
            FileConfiguration source = ui.plugin.mobs().mobConfigById(id); if (source == null) throw new IllegalArgumentException("Unbekannter Mob");
            ui.confirm(p, "Katalog-Override anlegen", List.of(id, "Erzeugt eine bearbeitbare Mobdatei mit derselben ID", "Der generierte Originalkatalog bleibt erhalten", "Erst nach Neustart/Hard-Reload wirksam"), "themob.admin.edit", () -> {
                // override=true skips only the loaded-ID check; create still rejects a stored file
                // with the same mob-id.
                try { create(p, id, source.saveToString(), true); } catch (Exception e) { ui.error(p, e); } }, () -> ui.mob(p, id));
        } catch (Exception e) { ui.error(p, e); }
    }

    void copyMob(Player p, String from) {
        if (!access(p)) return;
        ui.prompt(p, "Neue eindeutige Mob-ID (a-z, 0-9, _ und -)", id -> {
            if (!access(p)) return;
            FileConfiguration source = ui.plugin.mobs().mobConfigById(from); if (source == null) throw new IllegalArgumentException("Vorlage fehlt");
            // The template is serialised and parsed again, so setting mob-id changes a separate
            // YamlConfiguration and not the loaded source.
            YamlConfiguration yaml = new YamlConfiguration(); yaml.loadFromString(source.saveToString()); yaml.set("mob-id", id); create(p, id, yaml.saveToString(), false);
        }, () -> ui.mob(p, from));
    }

    void newMob(Player p) {
        if (!access(p)) return;
        ui.prompt(p, "Neue eindeutige Mob-ID (a-z, 0-9, _ und -)", id -> {
            if (!access(p)) return;
            // Minimal template: ZOMBIE base, 20 health, 0 xp, no drops, and the ID as an
            // &a-coloured name.
            YamlConfiguration yaml = new YamlConfiguration(); yaml.set("mob-id", id); yaml.set("base-type", "ZOMBIE"); yaml.set("name", "&a" + id); yaml.set("stats.health.max", 20); yaml.set("stats.health.current", 20); yaml.set("xp", 0); yaml.set("drops", List.of()); create(p, id, yaml.saveToString(), false);
        }, () -> ui.mobs(p, "", 0, null));
    }

    /**
     * Checks run in order: ID format, loaded IDs unless overriding, stored mob-ids, and symbolic
     * folders. Only then is mobs/admin/<id>.yml written and opened.
     */
    private void create(Player p, String id, String yaml, boolean override) throws Exception {
        if (!access(p)) return;
        // Lowercase only, 1 to 80 characters: "fire-imp_2" passes, "Fire" fails.
        if (!id.matches("[a-z0-9_-]{1,80}")) throw new IllegalArgumentException("Ungueltige Mob-ID");
        if (!override && ui.plugin.mobs().mobExists(id)) throw new IllegalArgumentException("Diese Mob-ID ist bereits geladen");
        // Each stored file is compared by its explicit mob-id only, case-insensitively.
        try (var stream = Files.walk(data.resolve("mobs"), 9)) { for (Path file : stream.filter(Files::isRegularFile).filter(f -> f.toString().endsWith(".yml")).toList()) if (!Files.isSymbolicLink(file) && id.equalsIgnoreCase(AtomicYaml.read(file).getString("mob-id", ""))) throw new IllegalArgumentException("Diese Mob-ID ist bereits gespeichert"); }
        Path folder = data.resolve("mobs/admin"); if (Files.isSymbolicLink(data.resolve("mobs")) || Files.isSymbolicLink(folder)) throw new IllegalArgumentException("Symbolischer Mobordner wird abgelehnt");
        // CREATE_NEW makes the write fail instead of overwriting an existing file. open() runs
        // afterwards, so a dirty draft still triggers its discard confirmation.
        Files.createDirectories(folder); Path target = folder.resolve(id + ".yml"); Files.writeString(target, yaml, StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW); open(p, data.relativize(target).toString()); p.sendMessage("§aMobdatei angelegt. Erst nach Neustart/Hard-Reload geladen.");
    }
}
