package org.syvovel.theMob.api;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** Integration surface of TheMob. */
public interface TheMobApi {
    /**
     * Compile-time constant; apiVersion() reports the running implementation, so callers can
     * compare the two.
     */
    int API_VERSION = 1;

    int apiVersion();

    Collection<MobDefinition> definitions();

    Optional<MobSnapshot> mob(LivingEntity entity);

    Collection<MobSnapshot> activeMobs();

    Optional<LivingEntity> spawn(String definitionId, Location location);

    boolean remove(UUID entityId);

    Collection<IntegrationStatus> integrations();

    /** Optional admin-menu bridge; unsupported by default. */
    default boolean supportsAdminMenu() { return false; }
    /**
     * Returns false when the menu is unsupported, which is always the case in the default.
     */
    default boolean openAdminMenu(Player administrator) { return false; }

    /** Registered item-provider IDs. */
    default Collection<String> itemProviders() { return List.of("themob"); }

    /** Whether combat objectives are supported. */
    default boolean supportsCombatObjectives() { return false; }
    /** Configured level of a definition; 0 by default. */
    default int definitionLevel(String definitionId) { return 0; }

    /** Item-pick capability; empty by default. */
    default Collection<String> itemIds() { return List.of(); }
    /**
     * The default always returns empty, matching the empty itemIds().
     */
    default Optional<ItemStack> createItem(String itemId) { return Optional.empty(); }
    /** Describes how a stack resolves to an item, if at all. */
    default Optional<ItemSnapshot> inspectItem(ItemStack item) { return Optional.empty(); }

    /** Dungeon footprints; none by default. */
    default boolean supportsDungeonRegions() { return false; }
    default Collection<DungeonRegion> dungeons() { return List.of(); }
    default Optional<DungeonRegion> dungeonAt(Location location) {
        // Returns the first matching region in the order of dungeons(), so overlaps resolve to the
        // earliest one. A null location yields empty because contains is null-safe.
        return dungeons().stream().filter(region -> region.contains(location)).findFirst();
    }
}
