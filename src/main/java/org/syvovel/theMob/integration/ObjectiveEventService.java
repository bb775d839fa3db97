/*
 * Turns mob damage, mob deaths, dropped items and item pickups into the plugin's own damage, drop
 * and loot events, each published one tick after the Bukkit event so that a later cancellation can
 * still suppress it. A death tags each drop's item meta with a random receipt held in pending. The
 * LOWEST spawn handler trades that receipt for a loot source container on the item entity, and the
 * MONITOR handler for the same event adds an item identity container and queues the drop event.
 * Pickups and merges read those containers back, and a merge is refused when they differ. Boss
 * damage also records recent participants per boss, and a repeating prune task expires stale
 * receipts and hits.
 */
package org.syvovel.theMob.integration;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Tameable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.ItemMergeEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitTask;
import org.syvovel.theMob.TheMob;
import org.syvovel.theMob.api.ItemSnapshot;
import org.syvovel.theMob.api.LootSource;
import org.syvovel.theMob.api.MobSnapshot;
import org.syvovel.theMob.api.SpawnReason;
import org.syvovel.theMob.api.event.TheMobDamageEvent;
import org.syvovel.theMob.api.event.TheMobDropEvent;
import org.syvovel.theMob.api.event.TheMobLootEvent;
import org.syvovel.theMob.api.internal.ItemSnapshots;
import org.syvovel.theMob.boss.behavior.BossTargets;
import org.syvovel.theMob.compat.Numbers;

/**
 * Liefert nachweisbare Objective-Ereignisse. Schaden wird erst nach
 * allen Mitwirkungsfiltern veröffentlicht.
 */
public final class ObjectiveEventService implements Listener, AutoCloseable {
    private final TheMob plugin;
    /**
     * Key of the one-use receipt string on a drop's item meta; the spawn handler strips it again
     * before the stack lives in the world.
     */
    private final NamespacedKey receipt;
    /**
     * Key of the nested loot source container, stored on the item entity rather than on its stack.
     */
    private final NamespacedKey provenance;
    /**
     * Key of the nested item identity container on the item entity; it is always read back with
     * amount 1.
     */
    private final NamespacedKey itemIdentity;
    /**
     * Data captured at death for one drop: prototype is a clone taken before the receipt was
     * added, and time is a System.nanoTime stamp used for the 30 second expiry.
     */
    private record Pending(MobSnapshot mob, LootSource source, ItemSnapshot identity, ItemStack prototype, long time){}
    /**
     * Receipt id to pending drop, capped at 8192 entries by death and emptied one tick after any
     * death that added entries.
     */
    private final Map<String, Pending> pending = new LinkedHashMap<>();
    /**
     * Keeps at most one clearing task queued at a time.
     */
    private boolean clearPendingScheduled;
    /**
     * Keyed by event object identity so the LOWEST and MONITOR handlers of the same ItemSpawnEvent
     * can hand data over; the MONITOR handler removes every entry it finds.
     */
    private final Map<ItemSpawnEvent, Pending> spawning = new IdentityHashMap<>();
    /**
     * Boss UUID to player UUID to nanoTime of the last hit; insertion order decides eviction, with
     * at most 1024 bosses and 64 players per boss.
     */
    private final Map<UUID, Map<UUID, Long>> combatants = new LinkedHashMap<>();
    /**
     * Pickup events whose loot event is already queued, so the same event object is not published
     * twice before its task runs.
     */
    private final Set<EntityPickupItemEvent> pickups = Collections.newSetFromMap(new IdentityHashMap<>());
    private final BukkitTask cleanup;

    /**
     * Constructing the service is enough to activate it: it registers its handlers and runs prune
     * every 200 ticks after a 200 tick delay, and close undoes both.
     */
    public ObjectiveEventService(TheMob plugin) { this.plugin = plugin; this.receipt = new NamespacedKey(plugin, "loot_receipt"); this.provenance = new NamespacedKey(plugin, "loot_source_v1"); this.itemIdentity = new NamespacedKey(plugin, "loot_identity_v1"); Bukkit.getPluginManager().registerEvents(this, plugin); this.cleanup = Bukkit.getScheduler().runTaskTimer(plugin, this::prune, 200L, 200L); }
    /**
     * Counts an entity as an NPC when it carries NPC metadata or when the integrations layer, if
     * present, reports it as one.
     */
    private boolean npc(Entity e) { return e.hasMetadata("NPC") || (plugin.integrations() != null && plugin.integrations().isNpc(e)); }
    private boolean eligible(Player p) { return BossTargets.valid(p) && !npc(p); }
    /**
     * Resolves the responsible player: the damager itself, the player shooter of a projectile, or
     * the player owner of a tamed animal; any other damager gives null.
     */
    private Player attacker(Entity e) { if (e instanceof Player p) return p; if (e instanceof Projectile pr && pr.getShooter() instanceof Player p) return p; if (e instanceof Tameable t && t.getOwner() instanceof Player p) return p; return null; }

    /**
     * Runs at MONITOR and skips cancelled events, so the final damage already includes every
     * earlier handler's changes.
     */
    @EventHandler(priority=EventPriority.MONITOR, ignoreCancelled=true)
    public void damage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof LivingEntity target) || npc(target)) return;
        Player actor = attacker(event.getDamager()); if (!eligible(actor)) return;
        var maybe = plugin.api().mob(target); if (maybe.isEmpty()) return;
        MobSnapshot mob = maybe.get();
        // Damage is capped at the health left, so overkill counts only what was removed: 4 health
        // and 10 final damage gives 4.
        double amount = Math.min(target.getHealth(), event.getFinalDamage());
        if (!Double.isFinite(amount) || amount <= 0D) return;
        // Publication waits one tick and rechecks cancellation and eligibility, so a change made
        // after this handler still suppresses the event.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (event.isCancelled() || !eligible(actor)) return;
            // Only bosses that are still alive and whose death is not yet marked handled gather
            // participants.
            if (mob.boss() && target.isValid() && !target.isDead() && target.getPersistentDataContainer().getOrDefault(plugin.keys().BOSS_DEATH_HANDLED, PersistentDataType.INTEGER, 0) != 1) {
                // Before a new boss is added at the 1024 cap, the boss inserted first is dropped;
                // updating an existing boss never changes its position.
                if (!combatants.containsKey(target.getUniqueId()) && combatants.size() >= 1024) combatants.remove(combatants.keySet().iterator().next());
                Map<UUID, Long> participants = combatants.computeIfAbsent(target.getUniqueId(), k -> new LinkedHashMap<>());
                // The same rule applies per boss with 64 players; put on a known player refreshes
                // the time but keeps that player's position.
                if (!participants.containsKey(actor.getUniqueId()) && participants.size() >= 64) participants.remove(participants.keySet().iterator().next());
                participants.put(actor.getUniqueId(), System.nanoTime());
            }
            Bukkit.getPluginManager().callEvent(new TheMobDamageEvent(actor, target, mob, amount));
        });
    }
    /**
     * Returns players whose last hit is under 120 seconds old and who are still eligible, in the
     * boss's world and inside the arena. The radius is 16 blocks per chunk of arena.radius-chunks,
     * clamped to 1 to 8, with 3 when the mob has no config: 3 gives 48 blocks, compared squared
     * against 2304.
     */
    public List<Player> participants(LivingEntity boss) { Map<UUID, Long> ids = combatants.get(boss.getUniqueId()); if (ids == null) return List.of(); FileConfiguration c = plugin.mobs().mobConfigOf(boss); double radius = 16.0D * Numbers.clamp(c == null ? 3L : c.getInt("arena.radius-chunks", 3), 1, 8); long cutoff = System.nanoTime() - 120000000000L; return ids.entrySet().stream().filter(e -> e.getValue() >= cutoff).map(e -> Bukkit.getPlayer(e.getKey())).filter(this::eligible).filter(p -> p.getWorld().equals(boss.getWorld()) && p.getLocation().distanceSquared(boss.getLocation()) <= radius * radius).toList(); }

    /**
     * Not marked ignoreCancelled, so the participant record is dropped on every death, cancelled
     * or not.
     */
    @EventHandler(priority=EventPriority.MONITOR)
    public void death(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity(); combatants.remove(entity.getUniqueId());
        // Entities that are not plugin mobs, NPC victims and kills by NPCs get no loot tracking.
        MobSnapshot mob = plugin.api().mob(entity).orElse(null); if (mob == null || npc(entity) || (entity.getKiller() != null && npc(entity.getKiller()))) return;
        if (entity.getPersistentDataContainer().getOrDefault(plugin.keys().NO_DROPS, PersistentDataType.INTEGER, 0) == 1) return;
        LootSource source = new LootSource(mob.definitionId(), mob.phaseId(), mob.spawnReason(), mob.boss(), mob.minion(), plugin.api().definitionLevel(mob.definitionId()), entity.getWorld().getName(), entity.getKiller() == null ? null : entity.getKiller().getUniqueId());
        for (ItemStack drop : event.getDrops()) {
            // Air, empty stacks and drops past the 8192 pending cap stay untagged and so never
            // receive a loot source.
            if (drop == null || drop.getType().isAir() || drop.getAmount() < 1 || pending.size() >= 8192) continue;
            // The prototype is cloned before the receipt is written, so it matches the stack as it
            // looks once spawn strips the receipt again. A drop with no inspectable identity is
            // left unchanged.
            ItemMeta meta = drop.getItemMeta(); ItemStack prototype = drop.clone(); ItemSnapshot identity = ItemSnapshots.inspect(plugin, drop).orElse(null); if (identity == null) continue; String id = UUID.randomUUID().toString(); meta.getPersistentDataContainer().set(receipt, PersistentDataType.STRING, id); drop.setItemMeta(meta); pending.put(id, new Pending(mob, source, identity, prototype, System.nanoTime()));
        }
        // Receipts last only until the next tick, when one queued task clears all pending entries,
        // so a drop must spawn within the same tick as the death.
        if (!pending.isEmpty() && !clearPendingScheduled) { clearPendingScheduled = true; Bukkit.getScheduler().runTask(plugin, () -> { pending.clear(); clearPendingScheduled = false; }); }
    }

    /**
     * Runs at LOWEST so the receipt is stripped before later handlers see the stack.
     */
    @EventHandler(priority=EventPriority.LOWEST)
    public void spawn(ItemSpawnEvent event) {
        Item entity = event.getEntity(); ItemStack stack = entity.getItemStack(); if (!stack.hasItemMeta()) return;
        ItemMeta meta = stack.getItemMeta(); String id = meta.getPersistentDataContainer().get(receipt, PersistentDataType.STRING); if (id == null) return;
        // The receipt is removed even when no pending entry matches, so stale receipts do not stay
        // on world items; entries older than 30 seconds are ignored.
        meta.getPersistentDataContainer().remove(receipt); stack.setItemMeta(meta); entity.setItemStack(stack); Pending data = pending.remove(id); if (data == null || System.nanoTime() - data.time() > 30000000000L) return; write(entity, data.source()); spawning.put(event, data);
    }

    /**
     * Runs whether or not the event is cancelled, so the spawning entry is always removed. If the
     * stack is still similar to the prototype, the recorded identity is reused with the current
     * amount; otherwise the stack is inspected again. The drop event fires one tick later unless
     * the spawn was cancelled in the meantime.
     */
    @EventHandler(priority=EventPriority.MONITOR)
    public void spawned(ItemSpawnEvent event) { Pending data = spawning.remove(event); if (data == null || event.isCancelled()) return; Item entity = event.getEntity(); ItemStack stack = entity.getItemStack().clone(); ItemSnapshot identity = stack.isSimilar(data.prototype()) ? quantity(data.identity(), stack.getAmount()) : ItemSnapshots.inspect(plugin, stack).orElse(null); if (identity == null) return; writeIdentity(entity, identity); Bukkit.getScheduler().runTask(plugin, () -> { if (event.isCancelled()) return; Bukkit.getPluginManager().callEvent(new TheMobDropEvent(entity, data.mob(), data.source(), stack, identity)); }); }

    @EventHandler(priority=EventPriority.MONITOR, ignoreCancelled=true)
    public void pickup(EntityPickupItemEvent event) {
        // Only eligible players and items with a readable loot source count; the pickups check
        // stops a repeated dispatch of the same event from queuing a second loot event.
        if (!(event.getEntity() instanceof Player p) || !eligible(p) || pickups.contains(event)) return; LootSource source = read(event.getItem()); if (source == null) return;
        // The picked amount is the stack amount minus what stays on the ground, clamped to the
        // stack: 10 with 3 remaining gives 7, and 0 publishes nothing. The stored identity is
        // preferred, with inspection as the fallback.
        ItemStack stack = event.getItem().getItemStack().clone(); int amount = Numbers.clamp(stack.getAmount() - event.getRemaining(), 0, stack.getAmount()); if (amount == 0) return; stack.setAmount(amount); ItemSnapshot identity = readIdentity(event.getItem()); if (identity == null) identity = ItemSnapshots.inspect(plugin, stack).orElse(null); if (identity == null) return; final ItemSnapshot snapshot = quantity(identity, amount); pickups.add(event); Bukkit.getScheduler().runTask(plugin, () -> { pickups.remove(event); if (!event.isCancelled() && eligible(p)) Bukkit.getPluginManager().callEvent(new TheMobLootEvent(p, source, stack, snapshot)); });
    }

    /**
     * Refuses merges between items with different loot sources, a tagged item with an untagged one
     * included, and between tagged items whose identities differ when compared at amount 1, so
     * each entity's containers stay true for its whole stack.
     */
    @EventHandler(priority=EventPriority.HIGHEST, ignoreCancelled=true)
    public void merge(ItemMergeEvent event) { LootSource source = read(event.getEntity()), targetSource = read(event.getTarget()); if (!Objects.equals(source, targetSource)) event.setCancelled(true); ItemSnapshot identity = readIdentity(event.getEntity()), targetIdentity = readIdentity(event.getTarget()); if (source != null && !Objects.equals(identity == null ? null : quantity(identity,1), targetIdentity == null ? null : quantity(targetIdentity,1))) event.setCancelled(true); }
    /**
     * Copies a snapshot and replaces only the amount.
     */
    private static ItemSnapshot quantity(ItemSnapshot s, int amount) { return new ItemSnapshot(s.id(), s.material(), s.rarity(), s.stars(), amount, s.custom()); }

    /**
     * Writes the loot source as a nested container; a null phase or killer is stored as an empty
     * string, which read turns back into null.
     */
    private void write(Item item, LootSource s) { PersistentDataContainer c = item.getPersistentDataContainer().getAdapterContext().newPersistentDataContainer(); put(c,"mob",s.definitionId()); put(c,"phase",s.phaseId() == null ? "" : s.phaseId()); put(c,"reason",s.spawnReason().name()); put(c,"world",s.worldName()); put(c,"killer",s.killerId()==null?"":s.killerId().toString()); c.set(key("level"),PersistentDataType.INTEGER,s.mobLevel()); c.set(key("boss"),PersistentDataType.BYTE,(byte)(s.boss()?1:0)); c.set(key("minion"),PersistentDataType.BYTE,(byte)(s.minion()?1:0)); item.getPersistentDataContainer().set(provenance, PersistentDataType.TAG_CONTAINER, c); }
    private NamespacedKey key(String k) { return new NamespacedKey(plugin, k); }
    private void put(PersistentDataContainer c, String k, String v) { c.set(key(k), PersistentDataType.STRING, v); }
    /**
     * Throws on a missing key, and read and readIdentity catch that and return null.
     */
    private String get(PersistentDataContainer c, String k) { return Objects.requireNonNull(c.get(key(k), PersistentDataType.STRING)); }
    /**
     * A missing key, an unknown spawn reason or a malformed UUID makes the whole source
     * unreadable, so null is returned rather than a partial value.
     */
    private LootSource read(Item item) { try { PersistentDataContainer c = item.getPersistentDataContainer().get(provenance, PersistentDataType.TAG_CONTAINER); if (c == null) return null; String phase = get(c,"phase"), killer = get(c,"killer"); return new LootSource(get(c,"mob"), phase.isEmpty() ? null : phase, SpawnReason.valueOf(get(c,"reason")), c.get(key("boss"),PersistentDataType.BYTE)==1, c.get(key("minion"),PersistentDataType.BYTE)==1, c.get(key("level"),PersistentDataType.INTEGER), get(c,"world"), killer.isEmpty()?null:UUID.fromString(killer)); } catch (IllegalArgumentException | NullPointerException | ClassCastException invalid) { return null; } }
    private void writeIdentity(Item item, ItemSnapshot s) { PersistentDataContainer c = item.getPersistentDataContainer().getAdapterContext().newPersistentDataContainer(); put(c,"id",s.id()); put(c,"material",s.material().name()); put(c,"rarity",s.rarity()); c.set(key("stars"),PersistentDataType.INTEGER,s.stars()); c.set(key("custom"),PersistentDataType.BYTE,(byte)(s.custom()?1:0)); item.getPersistentDataContainer().set(itemIdentity,PersistentDataType.TAG_CONTAINER,c); }
    /**
     * Rejects an identity whose stored material no longer matches the item's current type, and
     * always returns amount 1; callers set the real amount.
     */
    private ItemSnapshot readIdentity(Item item) { try{PersistentDataContainer c=item.getPersistentDataContainer().get(itemIdentity,PersistentDataType.TAG_CONTAINER);if(c==null)return null;Material m=Material.valueOf(get(c,"material"));if(m!=item.getItemStack().getType())return null;return new ItemSnapshot(get(c,"id"),m,get(c,"rarity"),c.get(key("stars"),PersistentDataType.INTEGER),1,c.get(key("custom"),PersistentDataType.BYTE)==1);}catch(IllegalArgumentException|NullPointerException|ClassCastException e){return null;}}
    /**
     * Drops pending entries older than 30 seconds and hits older than 120 seconds, then removes
     * bosses with no participants left.
     */
    private void prune() { long now = System.nanoTime(); pending.values().removeIf(v -> now - v.time() > 30000000000L); combatants.values().forEach(m -> m.values().removeIf(t -> now-t > 120000000000L)); combatants.entrySet().removeIf(e -> e.getValue().isEmpty()); }
    /**
     * Cancels the prune task, unregisters every handler and empties all tracking state.
     */
    @Override public void close() { cleanup.cancel(); HandlerList.unregisterAll(this); pending.clear(); spawning.clear(); combatants.clear(); pickups.clear(); }
}
