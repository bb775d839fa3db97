// Stand-in for the Bukkit API type org.bukkit.entity.Entity (called members only).
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Nameable;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.Metadatable;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.util.Vector;

public interface Entity extends Metadatable, CommandSender, Nameable, PersistentDataHolder {
    Location getLocation();
    void setVelocity(Vector velocity);
    Vector getVelocity();
    double getHeight();
    double getWidth();
    boolean isOnGround();
    World getWorld();
    void setRotation(float yaw, float pitch);
    boolean teleport(Location location);
    void remove();
    boolean isDead();
    boolean isValid();
    void setPersistent(boolean persistent);
    void setGlowing(boolean flag);
    List<Entity> getPassengers();
    boolean addPassenger(Entity passenger);
    boolean removePassenger(Entity passenger);
    boolean leaveVehicle();
    UUID getUniqueId();
    EntityType getType();
    void setCustomNameVisible(boolean flag);
    boolean isInvulnerable();
    boolean hasGravity();
    void setGravity(boolean gravity);
}
