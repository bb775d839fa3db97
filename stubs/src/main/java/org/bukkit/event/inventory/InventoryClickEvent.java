// Stand-in for the Bukkit API type org.bukkit.event.inventory.InventoryClickEvent (called members only).
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Drops action and key, which Bukkit keeps for getAction and getHotbarButton; lacking
 * setCurrentItem, OUTSIDE clicks always give null.
 */
public class InventoryClickEvent extends InventoryInteractEvent {
    private final ClickType click;
    private final SlotType slotType;
    private final int rawSlot;
    private ItemStack current;
    public InventoryClickEvent(InventoryView view, SlotType type, int slot, ClickType click, InventoryAction action) { this(view, type, slot, click, action, -1); }
    public InventoryClickEvent(InventoryView view, SlotType type, int slot, ClickType click, InventoryAction action, int key) {
        super(view);
        this.slotType = type; this.rawSlot = slot;
        this.click = click;
    }
    public ItemStack getCurrentItem() { return slotType == SlotType.OUTSIDE ? current : getView().getItem(rawSlot); }
    public int getRawSlot() { return rawSlot; }
    public ClickType getClick() { return click; }
    private static final HandlerList handlers = new HandlerList();
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
