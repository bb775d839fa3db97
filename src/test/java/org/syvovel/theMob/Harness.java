/*
 * Sets up a fresh StandInServer in its own temporary directory, creates one world named "world",
 * loads the plugin from the compiled classes and enables it, then adds the operator Admin. Tests
 * then call player, command and tick, and must call close afterwards to shut the server down.
 */
package org.syvovel.theMob;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.World;
import standin.StandInServer;
import standin.entity.StandInPlayer;

/** Boots the stand-in server with one world, enables TheMob from target/classes and joins "Admin" (op). */
public final class Harness implements AutoCloseable {

    public final Path root;
    public final StandInServer server;
    public final World world;
    public final TheMob plugin;
    public final StandInPlayer admin;

    private Harness(Path root) {
        this.root = root;
        server = new StandInServer(root);
        world = server.createWorld("world");
        // The relative path resolves against the working directory, so tests must run from the
        // project root, where target/classes holds the built plugin.
        plugin = (TheMob) server.loadPlugin(Path.of("target", "classes"));
        server.enablePlugin(plugin);
        admin = player("Admin", true);
    }

    public static Harness start() {
        try {
            // A new temporary directory for each start keeps the data of separate tests apart. The
            // IOException is wrapped as unchecked, so callers need no throws clause.
            return new Harness(Files.createTempDirectory("themob"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public StandInPlayer player(String name, boolean op) {
        StandInPlayer player = server.addPlayer(name, world);
        // Operator status decides whether permission checks in commands and menus pass for this
        // player.
        player.setOp(op);
        return player;
    }

    public void tick(int ticks) { server.tick(ticks); }

    public boolean command(StandInPlayer player, String line) { return server.dispatchCommand(player, line); }

    @Override public void close() { server.shutdown(); }
}
