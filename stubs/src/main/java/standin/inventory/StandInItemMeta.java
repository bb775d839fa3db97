// Stand-in for the server's item meta (org.bukkit.inventory.meta.ItemMeta), in memory.
package standin.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import standin.persistence.StandInDataContainer;

/** Display name and lore kept as legacy (section sign) strings, as Bukkit's String getters return them. */
public class StandInItemMeta implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private LinkedHashMap<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean unbreakable;
    private LinkedHashMap<Attribute, List<AttributeModifier>> modifiers = new LinkedHashMap<>();
    private StandInDataContainer data = new StandInDataContainer();

    public StandInItemMeta() {}

    /** A new, empty meta of the right kind for the material (SkullMeta for player heads). */
    public static StandInItemMeta forType(Material type) {
        // Every material except the player heads gets plain meta here, even AIR. A server's item
        // factory gives null for AIR and a matching subtype, such as PotionMeta or
        // LeatherArmorMeta, for many other materials.
        return isHead(type) ? new StandInSkullMeta() : new StandInItemMeta();
    }

    /** A copy of the meta fitted to the material: the shared fields carry over when the kind changes. */
    public static StandInItemMeta convert(ItemMeta meta, Material type) {
        if (!(meta instanceof StandInItemMeta source)) throw new IllegalArgumentException("Foreign ItemMeta: " + meta.getClass());
        if ((source instanceof StandInSkullMeta) == isHead(type)) return source.clone();
        StandInItemMeta target = forType(type);
        source.copyBaseTo(target);
        return target;
    }

    /**
     * Only the two player head materials count as heads here. On a server the other skulls and
     * heads, such as SKELETON_SKULL or ZOMBIE_HEAD, get SkullMeta as well.
     */
    static boolean isHead(Material type) { return type.name().equals("PLAYER_HEAD") || type.name().equals("PLAYER_WALL_HEAD"); }

    private void copyBaseTo(StandInItemMeta t) {
        t.displayName = displayName;
        t.lore = lore == null ? null : new ArrayList<>(lore);
        t.customModelData = customModelData;
        t.enchants = new LinkedHashMap<>(enchants);
        t.flags = EnumSet.copyOf(flags);
        t.unbreakable = unbreakable;
        t.modifiers = new LinkedHashMap<>();
        modifiers.forEach((a, list) -> t.modifiers.put(a, new ArrayList<>(list)));
        t.data = data.copy();
    }

    /** True when nothing is set (an item with such meta has no item meta). */
    public boolean isEmpty() {
        return displayName == null && lore == null && customModelData == null && enchants.isEmpty() && flags.isEmpty()
                && !unbreakable && modifiers.isEmpty() && data.isEmpty();
    }

    @Override public boolean hasDisplayName() { return displayName != null; }
    @Override public String getDisplayName() { return displayName == null ? "" : displayName; }
    @Override public void setDisplayName(String name) { displayName = name == null || name.isEmpty() ? null : name; }

    @Override public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    @Override public List<String> getLore() { return hasLore() ? new ArrayList<>(lore) : null; }
    @Override public void setLore(List<String> lines) { lore = lines == null || lines.isEmpty() ? null : new ArrayList<>(lines); }

    @Override public Map<Enchantment, Integer> getEnchants() { return Collections.unmodifiableMap(new LinkedHashMap<>(enchants)); }
    @Override public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        Objects.requireNonNull(ench, "Enchantment cannot be null");
        if (!ignoreLevelRestriction && (level < ench.getStartLevel() || level > ench.getMaxLevel())) return false;
        Integer old = enchants.put(ench, level);
        return old == null || old != level;
    }

    @Override public StandInDataContainer getPersistentDataContainer() { return data; }

    @Override public StandInItemMeta clone() {
        try {
            StandInItemMeta copy = (StandInItemMeta) super.clone();
            copyBaseTo(copy);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override public boolean equals(Object o) {
        return o instanceof StandInItemMeta m && m.getClass() == getClass() && Objects.equals(displayName, m.displayName)
                && Objects.equals(lore, m.lore) && Objects.equals(customModelData, m.customModelData)
                && enchants.equals(m.enchants) && flags.equals(m.flags) && unbreakable == m.unbreakable
                && modifiers.equals(m.modifiers) && data.equals(m.data);
    }

    @Override public int hashCode() { return Objects.hash(displayName, lore, customModelData, enchants, flags, unbreakable, modifiers, data); }

    @Override public String toString() {
        return "meta{name=" + displayName + ", lore=" + lore + ", enchants=" + enchants.size() + ", flags=" + flags + ", data=" + data.getKeys() + "}";
    }

}
