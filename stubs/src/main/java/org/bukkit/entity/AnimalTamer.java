// Stand-in for the Bukkit API type org.bukkit.entity.AnimalTamer (called members only).
package org.bukkit.entity;

import java.util.UUID;

public interface AnimalTamer {
    String getName();
    UUID getUniqueId();
}
