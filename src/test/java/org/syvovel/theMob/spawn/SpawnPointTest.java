/*
 * Tests the spawn points created by the "mob set" subcommands, spawn eggs and loaded spawners.
 * Each test starts its own harness and advances time with h.tick so the scheduled spawn tasks run.
 * mobs() counts living entities in the world whose mob id is MOB, so the counts measure the world
 * rather than any tracking list. Saving is checked by searching the text of auto_spawn.yml for a
 * point's spawnId, and by reloading the spawn manager.
 */
package org.syvovel.theMob.spawn;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.syvovel.theMob.Harness;
import org.syvovel.theMob.spawn.egg.SpawnEggItemFactory;

class SpawnPointTest {
    static final String MOB = "tm_zombie_lvl_1";
    Harness h;

    @BeforeEach void start() { h = Harness.start(); }
    @AfterEach void stop() { h.close(); }

    /**
     * Only entities whose mob id equals MOB are counted, so players and vanilla mobs are left out.
     */
    List<LivingEntity> mobs() {
        return h.world.getLivingEntities().stream().filter(e -> MOB.equals(h.plugin.mobs().mobIdOf(e))).toList();
    }

    /**
     * Distance in the X-Z plane only, because spawns land at surface height. For example, (0,64,0)
     * to (3,70,4) gives 5.
     */
    static double flat(Location a, Location b) { return Math.hypot(a.getX() - b.getX(), a.getZ() - b.getZ()); }

    String file() throws Exception {
        return Files.readString(new File(h.plugin.getDataFolder(), "auto_spawn.yml").toPath());
    }

    /**
     * The test expects the 3 in "1 3 2 6" to act as the cap and 2 and 6 as the bounds of the ring.
     * The extra 0.01 in the bounds absorbs floating-point error.
     */
    @Test void randomRadiusSpawnsInTheRingUpToTheCapAndIsSaved() throws Exception {
        Location center = h.admin.getLocation();
        assertTrue(h.command(h.admin, "mob set randomradius " + MOB + " 1 3 2 6"));
        h.tick(200);
        assertEquals(3, mobs().size());
        for (LivingEntity mob : mobs()) {
            double d = flat(center, mob.getLocation());
            assertTrue(d >= 1.99 && d <= 6.01, "distance " + d);
            // Each mob must stand within 1.01 of one block above the highest block at its
            // position.
            assertEquals(h.world.getHighestBlockYAt(mob.getLocation()) + 1, mob.getLocation().getY(), 1.01);
        }
        SpawnPoint point = h.plugin.spawns().points().get(0);
        assertEquals(SpawnPoint.Type.RANDOMRADIUS, point.type());
        assertTrue(file().contains(point.spawnId()));
        // A reload that re-reads the file must yield exactly the same single spawnId, which proves
        // the point was saved.
        h.plugin.spawns().reload();
        assertEquals(List.of(point.spawnId()), h.plugin.spawns().points().stream().map(SpawnPoint::spawnId).toList());
    }

    /**
     * The position is captured before the command. After 30 ticks there must be no mob yet, and
     * after 230 in all there must be two mobs, each within 0.01 of that position.
     */
    @Test void autospawnUsesItsPosition() {
        Location at = h.admin.getLocation();
        h.command(h.admin, "mob set autospawn " + MOB + " 2 2");
        h.tick(30);
        assertEquals(0, mobs().size());
        h.tick(200);
        assertEquals(2, mobs().size());
        for (LivingEntity mob : mobs()) assertTrue(mob.getLocation().distance(at) < 0.01);
    }

    /**
     * A onetime followplayer point around "Ziel" must spawn two mobs 3 to 5 blocks from the
     * target. It then removes itself and is never written to the file. The &aAchtung text must
     * reach the admin, and once the mobs are removed, 100 further ticks must bring none back.
     */
    @Test void followPlayerOnetimeEndsAfterMaxAndIsNotSaved() throws Exception {
        var target = h.player("Ziel", false);
        h.command(h.admin, "mob set followplayer Ziel " + MOB + " 1 2 onetime 3 5 &aAchtung");
        assertEquals(1, h.plugin.spawns().points().size());
        assertFalse(file().contains(h.plugin.spawns().points().get(0).spawnId()));
        h.tick(200);
        assertEquals(2, mobs().size());
        for (LivingEntity mob : mobs()) {
            double d = flat(target.getLocation(), mob.getLocation());
            assertTrue(d >= 2.99 && d <= 5.01, "distance " + d);
        }
        assertTrue(h.plugin.spawns().points().isEmpty());
        assertTrue(h.admin.messages().stream().anyMatch(m -> m.contains("Achtung")));
        mobs().forEach(LivingEntity::remove);
        h.tick(100);
        assertEquals(0, mobs().size());
    }

    @Test void randomWorldNearAPlayerOfItsWorld() {
        // The trailing space in the command must be accepted.
        h.command(h.admin, "mob set randomworld " + MOB + " 1 4 endless 60 ");
        h.tick(200);
        assertEquals(4, mobs().size());
        // Every mob must lie within 60 blocks, measured flat, of the admin, the only player in
        // that world.
        for (LivingEntity mob : mobs()) assertTrue(flat(h.admin.getLocation(), mob.getLocation()) <= 60.01);
    }

    @Test void wrongInputIsAnsweredWithTheUsage() {
        // The lines probe both ends of the ranges (0 and 1001, 0 and 513), an inverted ring of 7
        // to 2, an unknown mob id, an unknown mode, a non-number and an unknown spawn type.
        for (String line : List.of("randomradius " + MOB + " 1 3 7 2", "autospawn " + MOB + " 0 3",
                "autospawn " + MOB + " 1 1001", "randomradius " + MOB + " 1 3 0 513", "autospawn nope 1 1",
                "randomworld " + MOB + " 1 1 forever 60", "autospawn " + MOB + " x 1", "wave " + MOB)) {
            // Messages are cleared for each line, so each assertion sees only that line's reply.
            // The check after the loop therefore sees only the reply to the last line, "wave".
            h.admin.messages().clear();
            h.command(h.admin, "mob set " + line);
            assertTrue(h.admin.messages().stream().anyMatch(m -> m.contains("Verwendung")), line);
        }
        assertTrue(h.admin.messages().stream().anyMatch(m -> m.contains("Unbekannte Spawnart")));
        assertTrue(h.plugin.spawns().points().isEmpty());
        // The guest's command must not create a point.
        var guest = h.player("Gast", false);
        h.command(guest, "mob set autospawn " + MOB + " 1 1");
        assertTrue(h.plugin.spawns().points().isEmpty());
    }

    /**
     * Deleting a point returns true once and false for the same id again. After the deletion a
     * chunk load must leave the mobs of both points alive, and only after spawns().reload() does
     * the same load remove them.
     */
    @Test void deletingOnePointKeepsTheOtherPointsMobsUntilAReload() {
        h.command(h.admin, "mob set autospawn " + MOB + " 1 1");
        h.command(h.admin, "mob set randomradius " + MOB + " 1 1 2 6");
        h.tick(40);
        // A snapshot is needed because mobs() queries the world afresh and would change once the
        // mobs are removed.
        List<Entity> both = List.copyOf(mobs());
        assertEquals(2, both.size());
        String id = h.plugin.spawns().points().get(0).spawnId();
        assertTrue(h.plugin.spawns().deleteBySpawnId(id));
        assertFalse(h.plugin.spawns().deleteBySpawnId(id));
        h.server.getPluginManager().callEvent(new EntitiesLoadEvent(h.world.getChunkAt(h.admin.getLocation()), both));
        assertTrue(both.stream().allMatch(Entity::isValid));
        h.plugin.spawns().reload();
        h.server.getPluginManager().callEvent(new EntitiesLoadEvent(h.world.getChunkAt(h.admin.getLocation()), both));
        assertTrue(both.stream().noneMatch(Entity::isValid));
    }

    /**
     * A stack of two eggs used on the top face of a surface block must put one mob one block above
     * it and use up exactly one egg. No other non-player entity may appear beside it.
     */
    @Test void eggSpawnsOnTheClickedFaceAndIsUsedUp() {
        ItemStack egg = new SpawnEggItemFactory(h.plugin.keys()).createEgg(MOB, "Ei", List.of());
        egg.setAmount(2);
        h.admin.getInventory().setItemInMainHand(egg);
        Block ground = h.world.getHighestBlockAt(h.admin.getLocation().add(3, 0, 0));
        h.admin.useBlock(ground, BlockFace.UP);
        assertEquals(1, mobs().size());
        assertEquals(ground.getY() + 1, mobs().get(0).getLocation().getBlockY());
        assertEquals(1, h.admin.getInventory().getItemInMainHand().getAmount());
        assertEquals(1, h.world.getLivingEntities().stream().filter(e -> !(e instanceof Player)).count());
    }

    /**
     * The spawner from "mob spawner 1" must spawn nothing while empty, even after 400 ticks. Once
     * an egg is used on it ("bestueckt"), it must spawn, and only MOB mobs may then exist besides
     * players.
     */
    @Test void loadedSpawnerSpawnsTheCustomMob() {
        h.command(h.admin, "mob spawner 1");
        ItemStack spawner = h.admin.getInventory().all(Material.SPAWNER).values().iterator().next();
        h.admin.getInventory().setItemInMainHand(spawner);
        Block block = h.world.getHighestBlockAt(h.admin.getLocation().add(2, 0, 2)).getRelative(BlockFace.UP);
        assertTrue(h.admin.placeHeld(block));
        h.tick(400);
        assertTrue(mobs().isEmpty());
        h.admin.getInventory().setItemInMainHand(new SpawnEggItemFactory(h.plugin.keys()).createEgg(MOB, "Ei", List.of()));
        h.admin.useBlock(block, BlockFace.UP);
        assertTrue(h.admin.messages().stream().anyMatch(m -> m.contains("bestueckt")));
        h.tick(400);
        assertFalse(mobs().isEmpty());
        assertEquals(mobs().size(), h.world.getLivingEntities().stream().filter(e -> !(e instanceof Player)).count());
    }
}
