// Stand-in for the server's player profile (Paper's and Bukkit's PlayerProfile); textures live in the "textures" property.
package standin.profile;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.bukkit.profile.PlayerTextures;

public class StandInProfile implements PlayerProfile {
    private UUID id;
    private String name;
    private Map<String, ProfileProperty> properties = new LinkedHashMap<>();

    /** Used by Bukkit.createPlayerProfile / createProfile: at least one of id and name is set. */
    public StandInProfile(UUID id, String name) {
        // Only the blank check is made; a name longer than 16 characters is accepted here, while
        // the server's profile rejects it.
        if (id == null && (name == null || name.isBlank())) throw new IllegalArgumentException("Name and ID cannot both be blank");
        this.id = id;
        this.name = name;
    }

    public static StandInProfile copyOf(org.bukkit.profile.PlayerProfile other) {
        if (other instanceof StandInProfile p) return p.clone();
        StandInProfile copy = new StandInProfile(other.getUniqueId(), other.getName());
        copy.setTextures(other.getTextures());
        return copy;
    }

    @Override public UUID getUniqueId() { return id; }
    @Override public String getName() { return name; }

    @Override public PlayerTextures getTextures() { return new Textures(); }
    @Override public void setTextures(PlayerTextures textures) {
        URL skin = textures == null ? null : textures.getSkin(), cape = textures == null ? null : textures.getCape();
        write(skin, cape);
    }

    private String url(String kind) {
        ProfileProperty p = properties.get("textures");
        if (p == null) return null;
        try {
            String json = new String(Base64.getDecoder().decode(p.getValue()), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("\"" + kind + "\"\\s*:\\s*\\{[^}]*?\"url\"\\s*:\\s*\"([^\"]+)\"").matcher(json);
            return m.find() ? m.group(1) : null;
        } catch (IllegalArgumentException invalid) {
            return null;
        }
    }

    private void write(URL skin, URL cape) {
        if (skin == null && cape == null) { properties.remove("textures"); return; }
        StringBuilder textures = new StringBuilder();
        if (skin != null) textures.append("\"SKIN\":{\"url\":\"").append(skin).append("\"}");
        if (cape != null) textures.append(skin != null ? "," : "").append("\"CAPE\":{\"url\":\"").append(cape).append("\"}");
        String json = "{\"timestamp\":" + System.currentTimeMillis() + (id == null ? "" : ",\"profileId\":\"" + id.toString().replace("-", "") + "\"")
                + (name == null ? "" : ",\"profileName\":\"" + name + "\"") + ",\"textures\":{" + textures + "}}";
        properties.put("textures", new ProfileProperty("textures", Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8))));
    }

    private static URL toUrl(String s) {
        try { return s == null ? null : URI.create(s).toURL(); } catch (MalformedURLException | IllegalArgumentException e) { return null; }
    }

    /** A live view of this profile's textures property. */
    private final class Textures implements PlayerTextures {
        @Override public URL getSkin() { return toUrl(url("SKIN")); }
        @Override public void setSkin(URL skinUrl) { write(skinUrl, getCape()); }
        @Override public URL getCape() { return toUrl(url("CAPE")); }
    }

    @Override public StandInProfile clone() {
        try {
            StandInProfile copy = (StandInProfile) super.clone();
            copy.properties = new LinkedHashMap<>(properties);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override public boolean equals(Object o) {
        return o instanceof StandInProfile p && Objects.equals(id, p.id) && Objects.equals(name, p.name) && properties.equals(p.properties);
    }
    @Override public int hashCode() { return Objects.hash(id, name, properties); }
    @Override public String toString() { return "StandInProfile{" + id + ", " + name + ", " + properties.keySet() + "}"; }
}
