// Stand-in for the server's inventory (org.bukkit.inventory.Inventory), in memory.
package standin.inventory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** Slots hold copies of what is set; getItem returns the stored stack itself (changes write through, as on a server). */
public class StandInInventory implements Inventory {
    private final InventoryHolder holder;
    private final String title;
    protected final ItemStack[] items;
    private int maxStackSize = 64;

    public StandInInventory(InventoryHolder holder, int size, String title) {
        if (size < 0) throw new IllegalArgumentException("Size must be >= 0: " + size);
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title == null ? "Chest" : title;
    }

    /** Not in the Bukkit interface: the title given at creation (used for the view). */
    public String getTitle() { return title; }

    /** Slots that addItem, firstEmpty, first and contains look at: 0 until this (all slots here). */
    protected int storageSize() { return items.length; }

    static boolean empty(ItemStack item) { return item == null || item.getType().isAir() || item.getAmount() <= 0; }

    @Override public int getSize() { return items.length; }

    @Override public ItemStack getItem(int index) { return empty(items[index]) ? null : items[index]; }
    @Override public void setItem(int index, ItemStack item) { items[index] = empty(item) ? null : item.clone(); }

    private int limit(ItemStack item) { return Math.max(1, Math.min(maxStackSize, item.getMaxStackSize())); }

    @Override public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            // A null item throws NullPointerException here, while the server's inventory throws
            // IllegalArgumentException.
            ItemStack item = Objects.requireNonNull(add[i], "Item cannot be null");
            int remaining = item.getAmount(), limit = limit(item);
            for (int slot = 0; slot < storageSize() && remaining > 0; slot++) {
                ItemStack present = getItem(slot);
                if (present == null || !present.isSimilar(item) || present.getAmount() >= limit) continue;
                int moved = Math.min(remaining, limit - present.getAmount());
                present.setAmount(present.getAmount() + moved);
                remaining -= moved;
            }
            for (int slot = 0; slot < storageSize() && remaining > 0; slot++) {
                if (getItem(slot) != null) continue;
                int moved = Math.min(remaining, limit);
                ItemStack placed = item.clone();
                placed.setAmount(moved);
                items[slot] = placed;
                remaining -= moved;
            }
            if (remaining > 0) { ItemStack rest = item.clone(); rest.setAmount(remaining); leftover.put(i, rest); }
        }
        return leftover;
    }

    @Override public ItemStack[] getContents() {
        ItemStack[] out = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) out[i] = getItem(i);
        return out;
    }

    @Override public ItemStack[] getStorageContents() { return Arrays.copyOf(getContents(), storageSize()); }

    @Override public HashMap<Integer, ItemStack> all(Material material) {
        HashMap<Integer, ItemStack> found = new HashMap<>();
        for (int slot = 0; slot < storageSize(); slot++) { ItemStack s = getItem(slot); if (s != null && s.getType() == material) found.put(slot, s); }
        return found;
    }

    @Override public int firstEmpty() {
        for (int slot = 0; slot < storageSize(); slot++) if (getItem(slot) == null) return slot;
        return -1;
    }

    @Override public void clear() { Arrays.fill(items, null); }

    @Override public InventoryHolder getHolder() { return holder; }

    @Override public String toString() { return getClass().getSimpleName() + "{" + title + ", " + items.length + " slots}"; }
}
