// Stand-in implementation of org.bukkit.entity.Display and its text/item kinds.
package standin.entity;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.entity.Display;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.TextDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import standin.world.StandInWorld;

public class StandInDisplay extends StandInEntity implements Display {
    private Transformation transformation = new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(1, 1, 1), new Quaternionf());
    private Billboard billboard = Billboard.FIXED;
    private Color glow;

    public StandInDisplay(StandInWorld world, Location location, EntityType type) { super(world, location, type); }

    @Override public void setTransformation(Transformation t) { if (t == null) throw new IllegalArgumentException("Transformation cannot be null"); transformation = t; }
    @Override public void setBillboard(Billboard billboard) { this.billboard = billboard; }
    @Override public void setGlowColorOverride(Color color) { glow = color; }

    public static class Text extends StandInDisplay implements TextDisplay {
        private String text;
        private int lineWidth = 200;
        private Color background = Color.fromARGB(0x40, 0, 0, 0);
        private byte opacity = -1;
        private boolean shadowed, seeThrough;

        public Text(StandInWorld world, Location location, EntityType type) { super(world, location, type); }

        @Override public void setText(String text) { this.text = text; }
        @Override public void setLineWidth(int width) { lineWidth = width; }
        @Override public void setBackgroundColor(Color color) { background = color; }
        @Override public void setTextOpacity(byte opacity) { this.opacity = opacity; }
        @Override public void setShadowed(boolean shadow) { shadowed = shadow; }
        @Override public void setSeeThrough(boolean seeThrough) { this.seeThrough = seeThrough; }
    }

    public static class Item extends StandInDisplay implements ItemDisplay {
        private ItemStack item;

        public Item(StandInWorld world, Location location, EntityType type) { super(world, location, type); }

        @Override public ItemStack getItemStack() { return item == null ? new ItemStack(org.bukkit.Material.AIR) : item.clone(); }
        @Override public void setItemStack(ItemStack item) { this.item = item == null ? null : item.clone(); }
    }
}
