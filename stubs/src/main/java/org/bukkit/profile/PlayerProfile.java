// Stand-in for the Bukkit API type org.bukkit.profile.PlayerProfile (called members only).
package org.bukkit.profile;

import java.util.UUID;

public interface PlayerProfile extends Cloneable {
    UUID getUniqueId();
    String getName();
    PlayerTextures getTextures();
    void setTextures(PlayerTextures textures);
}
