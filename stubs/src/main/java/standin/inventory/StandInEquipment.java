// Stand-in for the server's entity equipment (org.bukkit.inventory.EntityEquipment), in memory.
package standin.inventory;

import java.util.EnumMap;
import java.util.Map;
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

    public ItemStack getItem(EquipmentSlot slot) {
        if (owner instanceof HumanEntity human) return human.getInventory().getItem(slot);
        return StandInPlayerInventory.orAir(items.get(slot));
    }

    @Override public ItemStack getItemInMainHand() { return getItem(EquipmentSlot.HAND); }

}
