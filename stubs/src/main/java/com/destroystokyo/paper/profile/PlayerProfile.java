// Stand-in for the Paper API type com.destroystokyo.paper.profile.PlayerProfile (called members only).
package com.destroystokyo.paper.profile;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;

public interface PlayerProfile extends org.bukkit.profile.PlayerProfile {
    @Override String getName();
    String setName(String name);
    UUID getId();
    UUID setId(UUID uuid);
    Set<ProfileProperty> getProperties();
    boolean hasProperty(String property);
    void setProperty(ProfileProperty property);
    void setProperties(Collection<ProfileProperty> properties);
    boolean removeProperty(String property);
    void clearProperties();
    boolean hasTextures();
    @Override PlayerProfile clone();
}
