// Stand-in for the Bukkit/Paper API type org.bukkit.inventory.meta.SkullMeta (called members only).
package org.bukkit.inventory.meta;

import org.bukkit.profile.PlayerProfile;

public interface SkullMeta extends ItemMeta {
    PlayerProfile getOwnerProfile();
    void setOwnerProfile(PlayerProfile profile);
}
