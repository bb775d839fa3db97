/*
 * Reacts to entity batches loading and unloading. On load, tagged visual entities are deleted
 * first. Custom or minion-tagged living mobs are removed if their spawn session differs from the
 * current runtime session, and removed without rewards if the auto-spawn manager rejects their
 * epoch. Otherwise the mob is restored into MobManager and gets its helmet visual reattached when
 * its definition has one. On unload, bosses get their phase handling ended through onBossDeath,
 * and every entity is untracked by UUID.
 */
package org.syvovel.theMob.mob;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.event.world.EntitiesUnloadEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.syvovel.theMob.TheMob;
import org.syvovel.theMob.mob.spawn.AutoSpawnManager;
import org.syvovel.theMob.visual.MobVisualService;

/**
 * Entity loading/unloading drive tracking, restoration of loaded mobs,
 * old-session and old-epoch cleanup, and removal of leftover visual entities.
 */
public final class MobEntityLifecycle implements Listener {

    private final TheMob plugin;
    private final MobManager mobs;

    public MobEntityLifecycle(TheMob plugin, MobManager mobs) {
        this.plugin = plugin;
        this.mobs = mobs;
    }

    /**
     * LOWEST priority runs this before other handlers of the event, so they see stale entities
     * already removed.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onLoad(EntitiesLoadEvent event) {
        for (Entity raw : event.getEntities()) {
            PersistentDataContainer holder = raw.getPersistentDataContainer();
            // Checked before the LivingEntity test so non-living visual entities are cleared too.
            if (holder.has(plugin.keys().VISUAL_HEAD, PersistentDataType.INTEGER)
                    || holder.has(new NamespacedKey(plugin, "temporary_visual"), PersistentDataType.BYTE)) {
                raw.remove();
                continue;
            }
            if (!(raw instanceof LivingEntity entity)) continue;
            boolean relevant = mobs.isCustomMob(entity)
                    || holder.has(new NamespacedKey(plugin, "minion"), PersistentDataType.BYTE);
            if (!relevant) continue;

            String session = holder.get(new NamespacedKey(plugin, "spawn_session"), PersistentDataType.STRING);
            // A missing session tag reads as null, which never equals the current session, so
            // untagged mobs are removed as well.
            if (!plugin.runtimeSession().equals(session)) {
                entity.remove();
                continue;
            }

            AutoSpawnManager auto = mobs.getAutoSpawnManager();
            // Epoch checking only applies when an auto-spawn manager exists; without one,
            // session-valid mobs go straight to restoration.
            if (auto != null && !auto.currentEpoch(entity)) {
                mobs.removeWithoutRewards(entity);
                continue;
            }
            // Restored first, so the manager can resolve the mob's config on the next line.
            mobs.restoreLoaded(entity);
            FileConfiguration definition = mobs.mobConfigOf(entity);
            if (definition != null && definition.contains("visual.helmet.type")) {
                MobVisualService.attachVisual(plugin, entity, definition, plugin.keys());
            }
        }
    }

    @EventHandler
    public void onUnload(EntitiesUnloadEvent event) {
        for (Entity raw : event.getEntities()) {
            if (raw instanceof LivingEntity entity) {
                // Guarded because bossPhases() may be null, in which case unloaded bosses skip
                // phase cleanup.
                if (mobs.isBoss(entity) && plugin.bossPhases() != null) {
                    plugin.bossPhases().onBossDeath(entity);
                }
            }
            // Runs for every unloaded entity, not only living ones.
            mobs.untrack(raw.getUniqueId());
        }
    }
}
