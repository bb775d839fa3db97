// Stand-in for the server's entity equipment (org.bukkit.inventory.EntityEquipment), in memory.
package standin.inventory;

import java.util.EnumMap;
import java.util.Map;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/** A mob's equipment; for a human entity the items are those of its player inventory. */
public class StandInEquipment implements EntityEquipment {
    private final LivingEntity owner;
    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);

    public StandInEquipment(LivingEntity owner) { this.owner = owner; }

    @Override public Entity getHolder() { return owner; }

    @Override public ItemStack getItem(EquipmentSlot slot) {
        if (owner instanceof HumanEntity human) return human.getInventory().getItem(slot);
        return StandInPlayerInventory.orAir(items.get(slot));
    }

    @Override public void setItem(EquipmentSlot slot, ItemStack item) {
        if (owner instanceof HumanEntity human) { human.getInventory().setItem(slot, item); return; }
        if (StandInInventory.empty(item)) items.remove(slot); else items.put(slot, item.clone());
    }

    @Override public ItemStack getItemInMainHand() { return getItem(EquipmentSlot.HAND); }
    @Override public void setItemInMainHand(ItemStack item) { setItem(EquipmentSlot.HAND, item); }
    @Override public ItemStack getItemInOffHand() { return getItem(EquipmentSlot.OFF_HAND); }
    @Override public void setItemInOffHand(ItemStack item) { setItem(EquipmentSlot.OFF_HAND, item); }
    @Override public ItemStack getHelmet() { return getItem(EquipmentSlot.HEAD); }
    @Override public void setHelmet(ItemStack item) { setItem(EquipmentSlot.HEAD, item); }
    @Override public ItemStack getChestplate() { return getItem(EquipmentSlot.CHEST); }
    @Override public void setChestplate(ItemStack item) { setItem(EquipmentSlot.CHEST, item); }
    @Override public ItemStack getLeggings() { return getItem(EquipmentSlot.LEGS); }
    @Override public void setLeggings(ItemStack item) { setItem(EquipmentSlot.LEGS, item); }
    @Override public ItemStack getBoots() { return getItem(EquipmentSlot.FEET); }
    @Override public void setBoots(ItemStack item) { setItem(EquipmentSlot.FEET, item); }

    /** Boots, leggings, chestplate, helmet (as Bukkit orders armor). */
    @Override public ItemStack[] getArmorContents() { return new ItemStack[] {getBoots(), getLeggings(), getChestplate(), getHelmet()}; }

    @Override public void clear() { for (EquipmentSlot slot : EquipmentSlot.values()) if (!(owner instanceof HumanEntity) || slot != EquipmentSlot.BODY) setItem(slot, null); }

}
