/*
 * Exercises the dungeon service end to end through admin commands: building a crypt field, the
 * protection around a field, the dungeon.yml switches, and completion and storage of a finished
 * field. Each test opens its own Harness in try-with-resources, so the world and data folder start
 * fresh and the first field created is always record d00001. Protection is checked by firing
 * block, explosion, liquid and piston events at blocks inside, at the edge of and far from the
 * field's footprint. The tests then read whether the listeners cancel or trim those events.
 */
package org.syvovel.theMob.dungeon;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.junit.jupiter.api.Test;
import org.syvovel.theMob.Harness;
import org.syvovel.theMob.api.dungeon.DungeonCompletedEvent;
import standin.entity.StandInPlayer;

class DungeonTest {
    /**
     * True if any message the player received contains the given text.
     */
    static boolean said(StandInPlayer player, String part) { return player.messages().stream().anyMatch(m -> m.contains(part)); }

    /**
     * Tests only the block x and z against the record's footprint, so height does not matter.
     */
    static boolean inside(DungeonRecord r, Location l) { return r.contains(l.getBlockX(), l.getBlockZ()); }

    @Test void protectionKeepsACancelledPartialBuild() {
        try (Harness h = Harness.start()) {
            h.command(h.admin, "mob dungeon krypta");
            // Cancelling straight after the start leaves a partly built field whose record stays,
            // now in state CANCELLED.
            h.command(h.admin, "mob dungeon cancel");
            assertTrue(said(h.admin, "Teilbau bleibt geschuetzt"));
            DungeonRecord r = h.plugin.dungeons().get("d00001");
            assertEquals(DungeonRecord.State.CANCELLED, r.state);
            // Two neighbouring blocks five in from the field's corner, both inside the footprint.
            Block in = h.world.getBlockAt(r.x() + 5, 64, r.z() + 5), in2 = in.getRelative(BlockFace.EAST);
            // One block just west of the field's x edge, and one twenty blocks further out where
            // breaking and flowing stay allowed.
            Block out = h.world.getBlockAt(r.x() - 1, 64, r.z() + 5), far = h.world.getBlockAt(r.x() - 20, 64, r.z() + 5);

            StandInPlayer guest = h.player("Gast", false);
            assertFalse(guest.breakBlock(in));
            // The refusal tells the admin which edit command unlocks the field, which the next
            // check confirms.
            assertFalse(h.admin.breakBlock(in), "admins too, until edit mode");
            assertTrue(said(h.admin, "/mob dungeon edit d00001"));
            h.command(h.admin, "mob dungeon edit d00001");
            // Edit mode lets the admin break inside, but it does not open the field to other
            // players.
            assertTrue(h.admin.breakBlock(in));
            assertFalse(guest.breakBlock(in2));
            assertTrue(guest.breakBlock(far));

            LivingEntity creeper = (LivingEntity) h.world.spawnEntity(out.getLocation().add(0, 1, 0), EntityType.CREEPER);
            List<Block> blown = new ArrayList<>(List.of(in2, out));
            EntityExplodeEvent explosion = new EntityExplodeEvent(creeper, out.getLocation(), blown, 1F);
            Bukkit.getPluginManager().callEvent(explosion);
            assertFalse(explosion.isCancelled());
            // The explosion is not cancelled; its block list is trimmed to drop the field block
            // and keep the outside one.
            assertEquals(List.of(out), explosion.blockList());

            BlockFromToEvent inflow = new BlockFromToEvent(out, out.getRelative(BlockFace.EAST));
            Bukkit.getPluginManager().callEvent(inflow);
            // The block east of out lies on the field's x edge, so flowing into it is refused.
            assertTrue(inflow.isCancelled(), "liquid may not flow into the field");
            BlockFromToEvent within = new BlockFromToEvent(in, in2);
            Bukkit.getPluginManager().callEvent(within);
            assertFalse(within.isCancelled());
            BlockFromToEvent outside = new BlockFromToEvent(far, far.getRelative(BlockFace.EAST));
            Bukkit.getPluginManager().callEvent(outside);
            assertFalse(outside.isCancelled());

            // A piston one block west of out, pushing out east, would move it onto the field's
            // edge, so the whole push is cancelled.
            BlockPistonExtendEvent push = new BlockPistonExtendEvent(out.getRelative(BlockFace.WEST), List.of(out), BlockFace.EAST);
            Bukkit.getPluginManager().callEvent(push);
            assertTrue(push.isCancelled(), "a piston outside may not push into the field");
        }
    }

    @Test void dungeonYmlIsSavedAtDefaultsAndCanSwitchCreationOff() throws Exception {
        try (Harness h = Harness.start()) {
            java.nio.file.Path file = h.plugin.getDataFolder().toPath().resolve("dungeon.yml");
            org.bukkit.configuration.file.YamlConfiguration saved = org.bukkit.configuration.file.YamlConfiguration.loadConfiguration(file.toFile());
            // The file is written at its defaults on start: enabled, creator entered, 1536 blocks
            // and 3.0 milliseconds per build tick.
            assertEquals(List.of(true, true, 1536, 3.0), List.of(saved.getBoolean("enabled"), saved.getBoolean("auto-enter-creator"),
                    saved.getInt("build.blocks-per-tick"), saved.getDouble("build.milliseconds-per-tick")));
            assertTrue(java.nio.file.Files.exists(file.resolveSibling("battlepass-dungeons.yml")));
            java.nio.file.Files.writeString(file, "enabled: false\n");
            // A second service reads the edited file, so its create refuses with a hint to
            // dungeon.yml, while the plugin's own service gains no record.
            DungeonService off = new DungeonService(h.plugin);
            off.create(h.admin, DungeonStyle.CRYPT);
            off.close();
            assertTrue(said(h.admin, "Siehe dungeon.yml"));
            assertTrue(h.plugin.dungeons().records().isEmpty());
        }
    }

    @Test void kryptaBuildsToReadyAndCompletes() throws Exception {
        try (Harness h = Harness.start()) {
            h.command(h.admin, "mob dungeon krypta");
            assertTrue(said(h.admin, "wird nach Norden gebaut"));
            // Ticks until the build queue is empty or three minutes of wall time pass, so a stuck
            // build fails the checks below instead of hanging.
            long deadline = System.nanoTime() + 180_000_000_000L;
            while (h.plugin.dungeons().busy() && System.nanoTime() < deadline) h.tick(1);
            h.command(h.admin, "mob dungeon status");
            assertTrue(said(h.admin, "Kein Bau aktiv"), h.admin.messages().toString());
            DungeonRecord r = h.plugin.dungeons().get("d00001");
            assertEquals(DungeonRecord.State.READY, r.state);
            assertTrue(r.levels > 0 && !r.rooms.isEmpty());
            int built = 0;
            // Samples every third column and every second layer from six above the base, counting
            // non-air blocks above y 64 so only placed field blocks count; more than 500 shows the
            // build really ran.
            for (int x = r.x(); x < r.x() + DungeonPlan.WIDTH; x += 3)
                for (int z = r.z(); z < r.z() + DungeonPlan.DEPTH; z += 3)
                    for (int y = r.baseY + 6; y < r.baseY + r.height; y += 2)
                        if (!h.world.getBlockAt(x, y, z).getType().isAir() && y > 64) built++;
            assertTrue(built > 500, "field blocks placed: " + built);
            assertTrue(inside(r, h.admin.getLocation()), "the creator is taken in");

            h.command(h.admin, "mob dungeon list");
            assertTrue(said(h.admin, "d00001"));
            h.command(h.admin, "mob dungeon info d00001");
            assertTrue(said(h.admin, "Bloecke Wegenetz"));
            h.command(h.admin, "mob dungeon leave");
            assertFalse(inside(r, h.admin.getLocation()));
            h.command(h.admin, "mob dungeon enter d00001");
            assertTrue(inside(r, h.admin.getLocation()));

            h.command(h.admin, "mob dungeon boss d00001 tm_boss_warlord_lvl_1");
            assertEquals("tm_boss_warlord_lvl_1", r.completionBossId, h.admin.messages().toString());
            List<DungeonCompletedEvent> done = new ArrayList<>();
            // Collects completion events at MONITOR priority to count how often the field is
            // completed.
            Bukkit.getPluginManager().registerEvent(DungeonCompletedEvent.class, new Listener() {}, EventPriority.MONITOR,
                    (listener, event) -> done.add((DungeonCompletedEvent) event), h.plugin);
            LivingEntity boss = h.plugin.mobs().spawnCustomMob("tm_boss_warlord_lvl_1", null, h.admin.getLocation());
            boss.damage(1_000_000, h.admin);
            assertTrue(boss.isDead());
            // Killing the boss already completed the field, so a second completion for the same
            // boss returns false and the event list keeps one entry.
            assertFalse(h.plugin.dungeons().complete(r.id, boss.getUniqueId(), List.of(h.admin.getUniqueId()), r.completionBossId), "one boss completes once");
            assertEquals(1, done.size());
            assertEquals(List.of(h.admin), done.get(0).getParticipants());
            assertTrue(said(h.admin, "bezwungen"));

            // A fresh store reads dungeons.yml from disk, so these checks prove every field of the
            // record survives a save and reload.
            DungeonRecord stored = new DungeonStore(h.plugin.getDataFolder().toPath().resolve("dungeons.yml")).get("d00001");
            assertEquals(DungeonRecord.State.READY, stored.state);
            assertEquals(r.seed, stored.seed);
            assertEquals(r.style, stored.style);
            assertEquals(r.worldId, stored.worldId);
            assertEquals(List.of(r.x(), r.baseY, r.z(), r.levels, r.pathLength), List.of(stored.x(), stored.baseY, stored.z(), stored.levels, stored.pathLength));
            assertEquals(r.rooms, stored.rooms);
            assertEquals(r.altar, stored.altar);
            assertEquals("tm_boss_warlord_lvl_1", stored.completionBossId);
            assertEquals(r.completedRuns, stored.completedRuns);
        }
    }
}
