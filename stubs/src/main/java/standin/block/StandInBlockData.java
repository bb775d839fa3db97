// Stand-in implementation of org.bukkit.block.data.BlockData: a material plus its explicitly given block states.
package standin.block;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public final class StandInBlockData implements BlockData {
    private final Material material;
    private final TreeMap<String, String> states;

    private StandInBlockData(Material material, Map<String, String> states) {
        this.material = material;
        this.states = new TreeMap<>(states);
    }

    /** Bukkit.createBlockData(Material). */
    public static BlockData of(Material material) {
        Objects.requireNonNull(material, "Material cannot be null");
        if (!material.isBlock()) throw new IllegalArgumentException("Cannot create BlockData for non-block " + material);
        return new StandInBlockData(material, Map.of());
    }

    /** Bukkit.createBlockData(String), e.g. "minecraft:stone_brick_stairs[facing=south,half=bottom]" or "stone". */
    public static BlockData parse(String data) {
        Objects.requireNonNull(data, "data cannot be null");
        String text = data.trim().toLowerCase(Locale.ROOT);
        int bracket = text.indexOf('[');
        String id = bracket < 0 ? text : text.substring(0, bracket);
        Material material = Material.matchMaterial(id);
        if (material == null || !material.isBlock() || !id.matches("(minecraft:)?[a-z0-9_]+"))
            throw new IllegalArgumentException("Could not parse data: " + data);
        TreeMap<String, String> states = new TreeMap<>();
        if (bracket >= 0) {
            if (!text.endsWith("]")) throw new IllegalArgumentException("Could not parse data: " + data);
            String body = text.substring(bracket + 1, text.length() - 1).trim();
            if (!body.isEmpty()) for (String pair : body.split(",")) {
                String[] kv = pair.split("=", -1);
                if (kv.length != 2 || !kv[0].trim().matches("[a-z0-9_]+") || !kv[1].trim().matches("[a-z0-9_]+"))
                    throw new IllegalArgumentException("Could not parse data: " + data);
                // Property names and values are only checked for their characters, so
                // "stone[foo=bar]" parses here, while Bukkit throws IllegalArgumentException for a
                // property the block does not have.
                states.put(kv[0].trim(), kv[1].trim());
            }
        }
        return new StandInBlockData(material, states);
    }

    @Override public Material getMaterial() { return material; }
    public String getAsString() { return getAsString(false); }
    /**
     * hideUnspecified is ignored: only states given explicitly are printed, so data from of(...)
     * prints as the bare key, whereas Bukkit's getAsString(false) lists every state, defaults
     * included.
     */
    public String getAsString(boolean hideUnspecified) {
        if (states.isEmpty()) return material.getKey().toString();
        StringBuilder out = new StringBuilder(material.getKey().toString()).append('[');
        states.forEach((k, v) -> out.append(k).append('=').append(v).append(','));
        out.setCharAt(out.length() - 1, ']');
        return out.toString();
    }
    @Override public BlockData clone() { return new StandInBlockData(material, states); }
    @Override public boolean equals(Object o) { return o instanceof StandInBlockData d && d.material == material && d.states.equals(states); }
    @Override public int hashCode() { return material.hashCode() * 31 + states.hashCode(); }
    @Override public String toString() { return "BlockData{" + getAsString() + "}"; }
}
