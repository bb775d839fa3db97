// Stand-in for the Bukkit API type org.bukkit.profile.PlayerTextures (called members only).
package org.bukkit.profile;

import java.net.URL;

public interface PlayerTextures {
    boolean isEmpty();
    void clear();
    URL getSkin();
    void setSkin(URL skinUrl);
    URL getCape();
    boolean isSigned();
}
