// Stand-in implementation of org.bukkit.entity.Item: a dropped item stack with pickup delay and lifetime.
package standin.entity;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import standin.world.StandInWorld;

public class StandInItem extends StandInEntity implements Item {
    private ItemStack stack = new ItemStack(org.bukkit.Material.STONE);
    private int pickupDelay = 10, age;
    private boolean unlimited;

    public StandInItem(StandInWorld world, Location location, EntityType type) { super(world, location, type); }

    @Override public void tick() {
        super.tick();
        if (pickupDelay > 0 && pickupDelay < Short.MAX_VALUE) pickupDelay--;
        if (!unlimited && ++age >= 6000) remove();
    }
    @Override public ItemStack getItemStack() { return stack.clone(); }
    @Override public void setItemStack(ItemStack stack) {
        if (stack == null || stack.getType().isAir()) throw new IllegalArgumentException("Cannot drop air");
        this.stack = stack.clone();
    }
}
