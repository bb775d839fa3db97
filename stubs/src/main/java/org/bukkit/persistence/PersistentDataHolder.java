// Stand-in for the Bukkit API type org.bukkit.persistence.PersistentDataHolder (called members only).
package org.bukkit.persistence;

public interface PersistentDataHolder {
    PersistentDataContainer getPersistentDataContainer();
}
