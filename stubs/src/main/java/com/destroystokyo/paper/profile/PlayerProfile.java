// Stand-in for the Paper API type com.destroystokyo.paper.profile.PlayerProfile (called members only).
package com.destroystokyo.paper.profile;

public interface PlayerProfile extends org.bukkit.profile.PlayerProfile {
}
