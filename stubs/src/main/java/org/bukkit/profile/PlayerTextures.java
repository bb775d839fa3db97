// Stand-in for the Bukkit API type org.bukkit.profile.PlayerTextures (called members only).
package org.bukkit.profile;

import java.net.URL;

public interface PlayerTextures {
    URL getSkin();
    void setSkin(URL skinUrl);
    URL getCape();
}
