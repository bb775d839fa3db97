// Stand-in for the Bukkit API class org.bukkit.inventory.ItemStack (a real class; called members only).
package org.bukkit.inventory;

import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import standin.inventory.StandInItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    protected ItemStack() { this(Material.AIR); }
    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = Objects.requireNonNull(type, "Material cannot be null"); this.amount = amount; }
    public ItemStack(ItemStack stack) {
        this(stack.getType(), stack.getAmount());
        if (stack.hasItemMeta()) setItemMeta(stack.getItemMeta());
    }

    public Material getType() { return type; }
    public void setType(Material type) {
        this.type = Objects.requireNonNull(type, "Material cannot be null");
        if (meta != null) meta = StandInItemMeta.convert(meta, type);
    }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }

    /** Paper: air or an amount below one. */
    public boolean isEmpty() { return type.isAir() || amount <= 0; }

    public int getMaxStackSize() { return type.getMaxStackSize(); }

    public boolean hasItemMeta() { return meta != null && !((StandInItemMeta) meta).isEmpty(); }

    /** A copy of the meta (changes show only after setItemMeta); null for air. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) return null;
        return meta == null ? StandInItemMeta.forType(type) : meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null) { meta = null; return true; }
        if (type.isAir()) return false;
        meta = StandInItemMeta.convert(itemMeta, type);
        return true;
    }

    /** Paper: edits a copy of the meta and writes it back. */
    public boolean editMeta(Consumer<? super ItemMeta> consumer) {
        ItemMeta m = getItemMeta();
        if (m == null) return false;
        consumer.accept(m);
        return setItemMeta(m);
    }

    public Map<Enchantment, Integer> getEnchantments() { return meta == null ? Map.of() : meta.getEnchants(); }
    public boolean containsEnchantment(Enchantment ench) { return meta != null && meta.hasEnchant(ench); }
    public int getEnchantmentLevel(Enchantment ench) { return meta == null ? 0 : meta.getEnchantLevel(ench); }

    public void addEnchantment(Enchantment ench, int level) {
        if (level < ench.getStartLevel() || level > ench.getMaxLevel())
            throw new IllegalArgumentException("Enchantment level is either too low or too high (given " + level + ", bounds are " + ench.getStartLevel() + " to " + ench.getMaxLevel() + ")");
        addUnsafeEnchantment(ench, level);
    }

    public void addUnsafeEnchantment(Enchantment ench, int level) {
        ItemMeta m = getItemMeta();
        if (m == null) throw new IllegalArgumentException("Cannot enchant air");
        m.addEnchant(ench, level, true);
        setItemMeta(m);
    }

    public int removeEnchantment(Enchantment ench) {
        int level = getEnchantmentLevel(ench);
        if (level > 0) { ItemMeta m = getItemMeta(); m.removeEnchant(ench); setItemMeta(m); }
        return level;
    }

    /** Paper: a copy with amount one / the given amount. */
    public ItemStack asOne() { return asQuantity(1); }
    public ItemStack asQuantity(int qty) { ItemStack copy = clone(); copy.setAmount(qty); return copy; }

    public boolean isSimilar(ItemStack stack) {
        if (stack == null) return false;
        if (stack == this) return true;
        if (type != stack.getType()) return false;
        boolean mine = hasItemMeta(), theirs = stack.hasItemMeta();
        if (!mine || !theirs) return mine == theirs;
        return meta.equals(stack.meta);
    }

    @Override public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            if (meta != null) copy.meta = meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override public boolean equals(Object o) {
        return o instanceof ItemStack stack && (this == stack || amount == stack.getAmount() && isSimilar(stack));
    }

    @Override public int hashCode() {
        return 31 * (31 * (31 + type.hashCode()) + amount) + (hasItemMeta() ? meta.hashCode() : 0);
    }

    @Override public String toString() {
        return "ItemStack{" + type.name() + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
    }
}
