// Stand-in for the server's player inventory (org.bukkit.inventory.PlayerInventory), in memory.
package standin.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** Slots as on a server: 0-8 hotbar, 9-35 storage, 36 boots, 37 leggings, 38 chestplate, 39 helmet, 40 off hand. */
public class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
    public static final int BOOTS = 36, LEGGINGS = 37, CHESTPLATE = 38, HELMET = 39, OFF_HAND = 40;
    private final HumanEntity owner;
    private int held;

    public StandInPlayerInventory(HumanEntity owner) {
        super(null, 41, "Inventory");
        this.owner = owner;
    }

    @Override protected int storageSize() { return 36; }

    @Override public HumanEntity getHolder() { return owner; }

    @Override public ItemStack[] getArmorContents() { return new ItemStack[] {getItem(BOOTS), getItem(LEGGINGS), getItem(CHESTPLATE), getItem(HELMET)}; }

    @Override public ItemStack getHelmet() { return getItem(HELMET); }
    @Override public ItemStack getChestplate() { return getItem(CHESTPLATE); }
    @Override public ItemStack getLeggings() { return getItem(LEGGINGS); }
    @Override public ItemStack getBoots() { return getItem(BOOTS); }
    @Override public void setHelmet(ItemStack item) { setItem(HELMET, item); }
    @Override public void setChestplate(ItemStack item) { setItem(CHESTPLATE, item); }
    @Override public void setLeggings(ItemStack item) { setItem(LEGGINGS, item); }
    @Override public void setBoots(ItemStack item) { setItem(BOOTS, item); }

    static int slot(EquipmentSlot slot, int held) {
        return switch (slot) {
            case HAND -> held;
            case OFF_HAND -> OFF_HAND;
            case FEET -> BOOTS;
            case LEGS -> LEGGINGS;
            case CHEST -> CHESTPLATE;
            case HEAD -> HELMET;
            case BODY -> throw new IllegalArgumentException("Players have no body slot");
        };
    }

    /** Never null: an empty slot gives an AIR stack, as on a server. */
    @Override public ItemStack getItem(EquipmentSlot slot) { return orAir(getItem(slot(slot, held))); }

    @Override public ItemStack getItemInMainHand() { return orAir(getItem(held)); }
    @Override public void setItemInMainHand(ItemStack item) { setItem(held, item); }
    @Override public ItemStack getItemInOffHand() { return orAir(getItem(OFF_HAND)); }
    @Override public void setItemInOffHand(ItemStack item) { setItem(OFF_HAND, item); }

    @Override public int getHeldItemSlot() { return held; }
    @Override public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot (" + slot + ") is not between 0 and 8 inclusive");
        // Only the index changes here; on a server the new held slot is also sent to the player's
        // client.
        held = slot;
    }

    static ItemStack orAir(ItemStack item) { return item == null ? new ItemStack(Material.AIR) : item; }
}
