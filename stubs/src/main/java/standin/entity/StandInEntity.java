// Stand-in implementation of org.bukkit.entity.Entity: an in-memory entity living in a StandInWorld.
package standin.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;
import standin.persistence.StandInDataContainer;
import standin.world.StandInWorld;

public class StandInEntity implements Entity {
    private static final AtomicInteger IDS = new AtomicInteger();
    protected StandInWorld world;
    protected Location location;
    private final UUID uuid = UUID.randomUUID();
    private final int entityId = IDS.incrementAndGet();
    private final EntityType type;
    private Vector velocity = new Vector();
    private String customName;
    private boolean customNameVisible, persistent = true, glowing, invulnerable, gravity = true;
    private final PersistentDataContainer data = new StandInDataContainer();
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private int fireTicks, ticksLived;
    private EntityDamageEvent lastDamageCause;
    /** True once removed (or dead and gone); spawned = added to its world. */
    protected boolean removed, spawned;

    public StandInEntity(StandInWorld world, Location location, EntityType type) {
        this.world = world;
        this.location = location.clone();
        this.location.setWorld(world);
        this.type = type;
    }

    /** Stand-in hooks: the world marks the entity as added, and ticks it. */
    public void markSpawned() { spawned = true; }
    /**
     * Ticking only counts age and burns down fire; velocity and gravity are stored but never move
     * the entity, unlike the server, which applies both each tick.
     */
    public void tick() {
        ticksLived++;
        if (fireTicks > 0) fireTicks--;
    }
    public boolean isRemoved() { return removed; }

    @Override public Location getLocation() { return location.clone(); }
    @Override public void setVelocity(Vector v) { v.checkFinite(); velocity = v.clone(); }
    @Override public Vector getVelocity() { return velocity.clone(); }
    @Override public double getHeight() { return Dimensions.height(type); }
    @Override public double getWidth() { return Dimensions.width(type); }
    /**
     * Bukkit reports the flag set by the server's movement physics, while this stub derives it
     * from the position: y must sit within 0.001 above a whole number and the block below must be
     * solid.
     */
    @Override public boolean isOnGround() {
        double below = location.getY() - Math.floor(location.getY());
        return below < 1.0E-3 && world.getBlockAt(location.getBlockX(), location.getBlockY() - 1, location.getBlockZ()).getType().isSolid();
    }
    @Override public World getWorld() { return world; }
    @Override public void setRotation(float yaw, float pitch) {
        if (!Float.isFinite(yaw) || !Float.isFinite(pitch)) throw new IllegalArgumentException("rotation not finite");
        yaw %= 360.0F; if (yaw >= 180.0F) yaw -= 360.0F; else if (yaw < -180.0F) yaw += 360.0F;
        location.setYaw(yaw); location.setPitch(Math.max(-90F, Math.min(90F, pitch)));
    }
    @Override public boolean teleport(Location target) { return teleport(target, PlayerTeleportEvent.TeleportCause.PLUGIN); }
    public boolean teleport(Location target, PlayerTeleportEvent.TeleportCause cause) {
        if (target == null || target.getWorld() == null) throw new IllegalArgumentException("location and its world cannot be null");
        if (removed || !passengers.isEmpty()) return false;
        moveTo(target);
        return true;
    }

    /** Stand-in: moves without events, switching worlds (and loading the target chunk) as needed. */
    public void moveTo(Location target) {
        StandInWorld to = (StandInWorld) target.getWorld();
        if (to != world) { world.forget(this); world = to; location = target.clone(); if (spawned) to.adopt(this); }
        else location = target.clone();
        world.getChunkAt(location);
    }

    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> out = new ArrayList<>(world.getNearbyEntities(location, x, y, z));
        out.remove(this);
        return out;
    }
    @Override public void remove() {
        if (removed) return;
        removed = true;
        eject();
        leaveVehicle();
        world.forget(this);
    }
    @Override public boolean isDead() { return removed || !spawned; }
    @Override public boolean isValid() { return spawned && !removed && world.isChunkLoaded(location.getBlockX() >> 4, location.getBlockZ() >> 4); }
    @Override public void setPersistent(boolean persistent) { this.persistent = persistent; }
    @Override public void setGlowing(boolean flag) { glowing = flag; }
    @Override public List<Entity> getPassengers() { return new ArrayList<>(passengers); }
    @Override public boolean addPassenger(Entity passenger) {
        if (passenger == this || passengers.contains(passenger)) return false;
        passenger.leaveVehicle();
        passengers.add(passenger);
        ((StandInEntity) passenger).vehicle = this;
        return true;
    }
    @Override public boolean removePassenger(Entity passenger) {
        if (!passengers.remove(passenger)) return false;
        ((StandInEntity) passenger).vehicle = null;
        return true;
    }
    public boolean eject() {
        if (passengers.isEmpty()) return false;
        for (Entity p : new ArrayList<>(passengers)) removePassenger(p);
        return true;
    }
    @Override public boolean leaveVehicle() { return vehicle != null && vehicle.removePassenger(this); }
    public void setLastDamageCause(EntityDamageEvent event) { lastDamageCause = event; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public EntityType getType() { return type; }
    @Override public void setCustomNameVisible(boolean flag) { customNameVisible = flag; }
    @Override public boolean isInvulnerable() { return invulnerable; }
    @Override public boolean hasGravity() { return gravity; }
    @Override public void setGravity(boolean gravity) { this.gravity = gravity; }

    @Override public String getCustomName() { return customName; }
    @Override public void setCustomName(String name) {
        customName = name == null || name.isEmpty() ? null : name.length() > 256 ? name.substring(0, 256) : name;
    }
    @Override public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> values = metadata.computeIfAbsent(key, k -> new ArrayList<>());
        values.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        values.add(value);
    }
    @Override public List<MetadataValue> getMetadata(String key) { return List.copyOf(metadata.getOrDefault(key, List.of())); }
    @Override public boolean hasMetadata(String key) { return !metadata.getOrDefault(key, List.of()).isEmpty(); }
    @Override public void removeMetadata(String key, Plugin owner) {
        List<MetadataValue> values = metadata.get(key);
        if (values == null) return;
        values.removeIf(v -> v.getOwningPlugin() == owner);
        if (values.isEmpty()) metadata.remove(key);
    }

    // CommandSender: plain entities ignore messages and hold no permissions.
    @Override public void sendMessage(String message) { }
    /**
     * Bukkit grants permissions whose default is true to non-op senders too, but this stub denies
     * every permission, because isOp always returns false.
     */
    @Override public boolean hasPermission(String name) { return isOp(); }
    public boolean isOp() { return false; }

    @Override public String toString() { return getClass().getSimpleName() + "{type=" + type + ", uuid=" + uuid + "}"; }
}
