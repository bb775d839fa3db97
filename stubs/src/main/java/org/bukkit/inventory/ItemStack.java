// Stand-in for the Bukkit API class org.bukkit.inventory.ItemStack (a real class; called members only).
package org.bukkit.inventory;

import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import standin.inventory.StandInItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }
    /**
     * A null type throws NullPointerException in this stub, while Bukkit throws
     * IllegalArgumentException with this message.
     */
    public ItemStack(Material type, int amount) { this.type = Objects.requireNonNull(type, "Material cannot be null"); this.amount = amount; }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }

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
