// Stand-in for the server's inventory view (org.bukkit.inventory.InventoryView): top + bottom with raw slot numbers.
package standin.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Raw slots as on a server: the top inventory first, then a player inventory below as 27 storage slots (9-35)
 * and the hotbar (0-8). The player's own view (a 5-slot crafting top held by the player) maps 5-8 to the armor
 * (helmet first), 9-35 storage, 36-44 hotbar and 45 the off hand.
 */
public class StandInView implements InventoryView {
    private final HumanEntity player;
    private final Inventory top;
    private final Inventory bottom;
    private String title;
    private ItemStack cursor;

    public StandInView(HumanEntity player, Inventory top, Inventory bottom, String title) {
        this.player = player;
        this.top = top;
        this.bottom = bottom;
        this.title = title;
    }

    private boolean crafting() {
        return bottom instanceof PlayerInventory && top.getSize() == 5 && top.getHolder() == bottom.getHolder();
    }

    @Override public Inventory getTopInventory() { return top; }
    @Override public HumanEntity getPlayer() { return player; }

    public int countSlots() {
        return top.getSize() + (crafting() ? 41 : bottom instanceof PlayerInventory ? 36 : bottom.getSize());
    }

    /** The inventory a raw slot belongs to; null outside the window (-999 or -1). */
    public Inventory inventoryOfRawSlot(int raw) {
        if (raw == OUTSIDE || raw == -1) return null;
        if (raw < 0 || raw >= countSlots()) throw new IllegalArgumentException("Slot " + raw + " greater than inventory slot count");
        return raw < top.getSize() ? top : bottom;
    }

    /** The slot index inside inventoryOfRawSlot(raw). */
    public int convertSlot(int raw) {
        int size = top.getSize();
        if (raw < size) return raw;
        int r = raw - size;
        if (!(bottom instanceof PlayerInventory)) return r;
        if (crafting()) {
            if (raw < 9) return StandInPlayerInventory.HELMET - (raw - 5);
            if (raw < 36) return raw;
            if (raw < 45) return raw - 36;
            return StandInPlayerInventory.OFF_HAND;
        }
        return r < 27 ? r + 9 : r - 27;
    }

    @Override public ItemStack getItem(int raw) {
        Inventory inventory = inventoryOfRawSlot(raw);
        return inventory == null ? null : inventory.getItem(convertSlot(raw));
    }

    @Override public void setItem(int raw, ItemStack item) {
        Inventory inventory = inventoryOfRawSlot(raw);
        // A raw slot outside the window stores nothing here, while Bukkit's InventoryView drops a
        // non-null item at the player's location in that case.
        if (inventory != null) inventory.setItem(convertSlot(raw), item);
    }

    /**
     * The cursor is held per view object here; on a server getCursor and setCursor use the
     * player's item on cursor.
     */
    @Override public void setCursor(ItemStack item) { cursor = StandInInventory.empty(item) ? null : item; }
    @Override public ItemStack getCursor() { return cursor == null ? new ItemStack(org.bukkit.Material.AIR) : cursor; }

    @Override public String getTitle() { return title; }

    @Override public String toString() { return "StandInView{" + title + ", top=" + top + "}"; }
}
