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

/**
 * A mob's equipment with drop chances (0.085 per slot, as for naturally equipped mobs). For a human entity the
 * items are those of its player inventory and every drop chance is 1.
 */
public class StandInEquipment implements EntityEquipment {
    public static final float DEFAULT_DROP_CHANCE = 0.085F;
    private final LivingEntity owner;
    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, Float> chances = new EnumMap<>(EquipmentSlot.class);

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

    @Override public void setItem(EquipmentSlot slot, ItemStack item, boolean silent) { setItem(slot, item); }
    @Override public ItemStack getItemInMainHand() { return getItem(EquipmentSlot.HAND); }
    @Override public void setItemInMainHand(ItemStack item) { setItem(EquipmentSlot.HAND, item); }
    @Override public void setItemInMainHand(ItemStack item, boolean silent) { setItem(EquipmentSlot.HAND, item); }
    @Override public ItemStack getItemInOffHand() { return getItem(EquipmentSlot.OFF_HAND); }
    @Override public void setItemInOffHand(ItemStack item) { setItem(EquipmentSlot.OFF_HAND, item); }
    @Override public void setItemInOffHand(ItemStack item, boolean silent) { setItem(EquipmentSlot.OFF_HAND, item); }
    @Override public ItemStack getHelmet() { return getItem(EquipmentSlot.HEAD); }
    @Override public void setHelmet(ItemStack item) { setItem(EquipmentSlot.HEAD, item); }
    @Override public void setHelmet(ItemStack item, boolean silent) { setItem(EquipmentSlot.HEAD, item); }
    @Override public ItemStack getChestplate() { return getItem(EquipmentSlot.CHEST); }
    @Override public void setChestplate(ItemStack item) { setItem(EquipmentSlot.CHEST, item); }
    @Override public void setChestplate(ItemStack item, boolean silent) { setItem(EquipmentSlot.CHEST, item); }
    @Override public ItemStack getLeggings() { return getItem(EquipmentSlot.LEGS); }
    @Override public void setLeggings(ItemStack item) { setItem(EquipmentSlot.LEGS, item); }
    @Override public void setLeggings(ItemStack item, boolean silent) { setItem(EquipmentSlot.LEGS, item); }
    @Override public ItemStack getBoots() { return getItem(EquipmentSlot.FEET); }
    @Override public void setBoots(ItemStack item) { setItem(EquipmentSlot.FEET, item); }
    @Override public void setBoots(ItemStack item, boolean silent) { setItem(EquipmentSlot.FEET, item); }

    /** Boots, leggings, chestplate, helmet (as Bukkit orders armor). */
    @Override public ItemStack[] getArmorContents() { return new ItemStack[] {getBoots(), getLeggings(), getChestplate(), getHelmet()}; }
    @Override public void setArmorContents(ItemStack[] armor) {
        EquipmentSlot[] order = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};
        for (int i = 0; i < order.length; i++) setItem(order[i], armor != null && i < armor.length ? armor[i] : null);
    }

    @Override public void clear() { for (EquipmentSlot slot : EquipmentSlot.values()) if (!(owner instanceof HumanEntity) || slot != EquipmentSlot.BODY) setItem(slot, null); }

    @Override public float getDropChance(EquipmentSlot slot) { return owner instanceof HumanEntity ? 1F : chances.getOrDefault(slot, DEFAULT_DROP_CHANCE); }
    @Override public void setDropChance(EquipmentSlot slot, float chance) {
        if (owner instanceof HumanEntity) throw new IllegalArgumentException("Cannot set drop chance for non-Mob entity");
        chances.put(slot, chance);
    }
    @Override public float getItemInMainHandDropChance() { return getDropChance(EquipmentSlot.HAND); }
    @Override public void setItemInMainHandDropChance(float chance) { setDropChance(EquipmentSlot.HAND, chance); }
    @Override public float getItemInOffHandDropChance() { return getDropChance(EquipmentSlot.OFF_HAND); }
    @Override public void setItemInOffHandDropChance(float chance) { setDropChance(EquipmentSlot.OFF_HAND, chance); }
    @Override public float getHelmetDropChance() { return getDropChance(EquipmentSlot.HEAD); }
    @Override public void setHelmetDropChance(float chance) { setDropChance(EquipmentSlot.HEAD, chance); }
    @Override public float getChestplateDropChance() { return getDropChance(EquipmentSlot.CHEST); }
    @Override public void setChestplateDropChance(float chance) { setDropChance(EquipmentSlot.CHEST, chance); }
    @Override public float getLeggingsDropChance() { return getDropChance(EquipmentSlot.LEGS); }
    @Override public void setLeggingsDropChance(float chance) { setDropChance(EquipmentSlot.LEGS, chance); }
    @Override public float getBootsDropChance() { return getDropChance(EquipmentSlot.FEET); }
    @Override public void setBootsDropChance(float chance) { setDropChance(EquipmentSlot.FEET, chance); }
}
