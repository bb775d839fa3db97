// Stand-in for the Bukkit API type org.bukkit.persistence.PersistentDataAdapterContext (called members only).
package org.bukkit.persistence;

public interface PersistentDataAdapterContext {
    PersistentDataContainer newPersistentDataContainer();
}
