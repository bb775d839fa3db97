// Stand-in for the server's skull meta (org.bukkit.inventory.meta.SkullMeta) of player heads.
package standin.inventory;

import java.util.Objects;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import standin.profile.StandInProfile;

public class StandInSkullMeta extends StandInItemMeta implements SkullMeta {
    private StandInProfile profile;

    public StandInSkullMeta() {}

    @Override public PlayerProfile getOwnerProfile() { return getPlayerProfile(); }
    @Override public void setOwnerProfile(PlayerProfile value) { profile = value == null ? null : StandInProfile.copyOf(value); }
    public com.destroystokyo.paper.profile.PlayerProfile getPlayerProfile() { return profile == null ? null : profile.clone(); }

    @Override public boolean isEmpty() { return super.isEmpty() && profile == null; }

    @Override public StandInSkullMeta clone() {
        StandInSkullMeta copy = (StandInSkullMeta) super.clone();
        copy.profile = profile == null ? null : profile.clone();
        return copy;
    }

    @Override public boolean equals(Object o) { return super.equals(o) && Objects.equals(profile, ((StandInSkullMeta) o).profile); }
    @Override public int hashCode() { return 31 * super.hashCode() + Objects.hashCode(profile); }
}
