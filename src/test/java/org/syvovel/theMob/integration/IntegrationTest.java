/*
 * Covers the integration manager and its helpers: the state reported for each known plug-in, the
 * placeholders served through PlaceholderAPI, and the guard that stops dungeon creation when a
 * protection plug-in lacks its API. It also covers the connect command that writes switches to
 * config.yml, and the reflection helpers ApiSubclass and Reflect. Plug-ins are faked by adding
 * EmptyPlugin under a chosen name, so the manager sees the name but none of the expected classes.
 * Tests that start a Harness close it through try-with-resources, and managers built in a test are
 * closed before it ends.
 */
package org.syvovel.theMob.integration;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.syvovel.theMob.Harness;
import org.syvovel.theMob.api.IntegrationStatus;
import org.syvovel.theMob.api.IntegrationStatus.State;
import org.syvovel.theMob.api.MobSnapshot;
import org.syvovel.theMob.api.SpawnReason;
import standin.entity.StandInPlayer;
import standin.placeholderapi.PlaceholderApiStandInPlugin;

class IntegrationTest {
    /** A plug-in with the right name but none of BattlePass's API classes. */
    public static final class EmptyPlugin extends JavaPlugin {}

    static Map<String, State> states(IntegrationManager manager) {
        // Maps each status to its plug-in name and state; a duplicate name would make toMap throw.
        return manager.statuses().stream().collect(Collectors.toMap(IntegrationStatus::plugin, IntegrationStatus::state));
    }

    static boolean said(StandInPlayer player, String part) { return player.messages().stream().anyMatch(m -> m.contains(part)); }

    @Test void statusesPlaceholdersAndFailingHook() {
        try (Harness h = Harness.start()) {
            Map<String, State> first = states(h.plugin.integrations());
            // There is one status per catalog target, and all are absent while no integration
            // plug-in is installed.
            assertEquals(IntegrationCatalog.targets().size(), first.size());
            assertTrue(first.values().stream().allMatch(s -> s == State.ABSENT), first.toString());

            PlaceholderApiStandInPlugin.install(h.server);
            h.server.enablePlugin(h.server.addPlugin(new PluginDescriptionFile("BattlePass", "4.0", EmptyPlugin.class.getName()), EmptyPlugin::new));
            // Switches Vault off in the running config before the new manager reads it, so Vault
            // reports DISABLED.
            h.plugin.getConfig().set("integrations.vault.enabled", false);
            // This is the one living custom mob, so mobs_alive reads 1.
            var zombie = h.plugin.mobs().spawnCustomMob("tm_zombie_lvl_1", null, h.admin.getLocation());
            IntegrationManager manager = new IntegrationManager(h.plugin);
            manager.register();
            Map<String, State> second = states(manager);
            assertEquals(State.DISABLED, second.get("Vault"));
            assertEquals(State.ABSENT, second.get("Quests"));
            // The name BattlePass is present but its classes are not, which gives INCOMPATIBLE
            // instead of ACTIVE.
            assertEquals(State.INCOMPATIBLE, second.get("BattlePass"));
            assertEquals(State.ACTIVE, second.get("PlaceholderAPI"));

            assertEquals("0", PlaceholderAPI.setPlaceholders(h.admin, "%themob_kills_session%"));
            assertEquals("1", PlaceholderAPI.setPlaceholders(h.admin, "%themob_mobs_alive%"));
            assertEquals(String.valueOf(h.plugin.mobs().registeredIds().size()), PlaceholderAPI.setPlaceholders(h.admin, "%themob_registered_mobs%"));
            zombie.damage(100_000, h.admin);
            // The admin killing the zombie raises the session kill count from 0 to 1.
            assertEquals("1", PlaceholderAPI.setPlaceholders(h.admin, "%themob_kills_session%"));
            manager.close();
        }
    }

    @Test void aSecondRegisterCountsOnceAndCloseReleasesTheGuard() {
        try (Harness h = Harness.start()) {
            IntegrationManager manager = h.plugin.integrations();
            // The Harness already registered this manager; registering again must not add a second
            // kill listener, so one kill still reads 1.
            manager.register();
            h.plugin.mobs().spawnCustomMob("tm_zombie_lvl_1", null, h.admin.getLocation()).damage(100_000, h.admin);
            assertEquals("1", manager.placeholder(h.admin.getUniqueId(), "kills_session"));

            h.server.enablePlugin(h.server.addPlugin(new PluginDescriptionFile("PKPlugin", "1.0", EmptyPlugin.class.getName()), EmptyPlugin::new));
            h.command(h.admin, "mob dungeon krypta");
            // A PKPlugin without its API makes the protection check fail, and dungeon creation is
            // refused.
            assertTrue(said(h.admin, "PK-Schutzpruefung fehlgeschlagen"), "fails closed without PK's API");
            manager.close();
            h.command(h.admin, "mob dungeon krypta");
            assertTrue(said(h.admin, "wird nach Norden gebaut"), "a closed manager guards no more");
        }
    }

    @Test void connectMapsNamesAndWritesTheSwitch() throws Exception {
        try (Harness h = Harness.start()) {
            Path config = h.plugin.getDataFolder().toPath().resolve("config.yml");
            assertTrue(h.command(h.admin, "mob connect Vault disable"));
            assertTrue(said(h.admin, "Serverneustart"));
            assertTrue(h.command(h.admin, "mob connect essentials disable"));   // plug-in name -> id essentialsx
            assertTrue(h.command(h.admin, "mob connect Multiverse-Core disable"));
            YamlConfiguration saved = YamlConfiguration.loadConfiguration(config.toFile());
            assertFalse(saved.getBoolean("integrations.vault.enabled", true));
            assertFalse(saved.getBoolean("integrations.essentialsx.enabled", true));
            assertFalse(saved.getBoolean("integrations.multiverse.enabled", true));
            // The file changed but the running config did not.
            assertTrue(h.plugin.getConfig().getBoolean("integrations.vault.enabled", true), "applies only after a restart");

            h.command(h.admin, "mob connect Unbekannt enable");
            assertTrue(said(h.admin, "Unbekannte Anbindung"));
            StandInPlayer guest = h.player("Gast", false);
            String before = Files.readString(config);
            h.command(guest, "mob connect Vault enable");
            assertTrue(said(guest, "Berechtigung"));
            // The refused command leaves config.yml byte for byte unchanged.
            assertEquals(before, Files.readString(config));
        }
    }

    public static class Base { public String hello() { return "hallo"; } }

    @Test void apiSubclassExtendsAPlainBase() throws Exception {
        Object made = ApiSubclass.objective(Base.class);
        assertInstanceOf(Base.class, made);
        assertNotSame(Base.class, made.getClass());
        assertEquals("hallo", ((Base) made).hello());
        // The generated class lives in a new loader whose parent loads Base, and it shares
        // ApiSubclass's code source.
        assertSame(Base.class.getClassLoader(), made.getClass().getClassLoader().getParent());
        assertEquals(ApiSubclass.class.getProtectionDomain().getCodeSource().getLocation(),
                made.getClass().getProtectionDomain().getCodeSource().getLocation());
        // Each call makes a new loader, so two calls give two distinct classes.
        assertNotSame(made.getClass(), ApiSubclass.objective(Base.class).getClass(), "own loader per objective");
    }

    @Test void battlePassObjectivesReportBadEntries() throws Exception {
        try (Harness h = Harness.start()) {
            Files.writeString(h.plugin.getDataFolder().toPath().resolve("battlepass.yml"), """
                    kill-groups:
                      untote: {mobs: [Zombie_King, skelett]}
                      bosse: {bosses-only: true}
                      "Boese Gruppe!": {mobs: [a]}
                      leer: {mobs: []}
                      zahl: {mobs: 5}
                      kaputt: {mobs: ["a b"]}
                      janein: {mobs: [x], bosses-only: ja}
                    """);
            BattlePassObjectives objectives = BattlePassObjectives.load(h.plugin);
            // Of the seven groups only untote and bosse are valid. The five problems are a bad
            // group name, an empty list, a number instead of a list, an id with a space and a
            // non-boolean bosses-only.
            assertEquals(5, objectives.problems().size(), objectives.problems().toString());
            assertTrue(objectives.problems().stream().anyMatch(p -> p.contains("Boese Gruppe!")));
            // The king is placed in both valid groups despite the case difference between
            // zombie_king and Zombie_King, while the rat lands in none; the two snapshots differ
            // in id, name and the fourth argument.
            MobSnapshot king = new MobSnapshot(UUID.randomUUID(), "zombie_king", "K", true, false, null, SpawnReason.MANUAL);
            MobSnapshot rat = new MobSnapshot(UUID.randomUUID(), "ratte", "R", false, false, null, SpawnReason.MANUAL);
            assertEquals(List.of("untote", "bosse"), objectives.groups(king));
            assertEquals(List.of(), objectives.groups(rat));

            Files.writeString(h.plugin.getDataFolder().toPath().resolve("battlepass.yml"), "kill-groups: [\n");
            // Unparsable YAML is reported as one problem instead of throwing.
            assertEquals(1, BattlePassObjectives.load(h.plugin).problems().size(), "broken YAML is one problem, no throw");
        }
    }

    public static final class Target {
        public static String pick(int value) { return "int"; }
        public static String pick(long value) { return "long"; }
        public static String pick(double value) { return "double"; }
        public static String pick(Object value) { return "object"; }
        public static String pick(String value) { return "string"; }
        public String join(String a, Integer b) { return a + b; }
    }
    private static final class Hidden implements Supplier<String> { @Override public String get() { return "versteckt"; } }

    @Test void reflectChoosesOverloads() throws Exception {
        assertEquals("int", Reflect.call(Target.class, "pick", 5));
        assertEquals("long", Reflect.call(Target.class, "pick", 5L));
        // A short widens to int before boxing, matching Java's own overload order.
        assertEquals("int", Reflect.call(Target.class, "pick", (short) 5), "widening before boxing");
        // A float widens to double.
        assertEquals("double", Reflect.call(Target.class, "pick", 2.5F));
        assertEquals("string", Reflect.call(Target.class, "pick", "x"));
        // A null argument picks String, the most specific of the overloads that accept it.
        assertEquals("string", Reflect.call(Target.class, "pick", (Object) null), "most specific for null");
        assertEquals("object", Reflect.call(Target.class, "pick", List.of()));
        // A null second argument still matches join's Integer parameter, and string concatenation
        // prints it as null.
        assertEquals("anull", Reflect.call(new Target(), "join", "a", null));
        // Hidden is a private class, so get is reached through the public Supplier interface.
        assertEquals("versteckt", Reflect.call(new Hidden(), "get"), "through the public interface");
        // Calling a static method with an instance target is refused.
        assertThrows(NoSuchMethodException.class, () -> Reflect.call(new Target(), "pick", 1), "static method needs a Class target");
    }
}
