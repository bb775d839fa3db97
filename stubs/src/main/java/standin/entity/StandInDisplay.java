// Stand-in implementation of org.bukkit.entity.Display and its text/item/block kinds.
package standin.entity;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.entity.BlockDisplay;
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
    private int interpolationDuration, teleportDuration, interpolationDelay;
    private float viewRange = 1.0F;
    private Billboard billboard = Billboard.FIXED;
    private Color glow;
    private Brightness brightness;

    public StandInDisplay(StandInWorld world, Location location, EntityType type) { super(world, location, type); }

    @Override public Transformation getTransformation() { return transformation; }
    @Override public void setTransformation(Transformation t) { if (t == null) throw new IllegalArgumentException("Transformation cannot be null"); transformation = t; }
    @Override public int getInterpolationDuration() { return interpolationDuration; }
    @Override public void setInterpolationDuration(int duration) { interpolationDuration = duration; }
    @Override public int getTeleportDuration() { return teleportDuration; }
    @Override public void setTeleportDuration(int duration) {
        if (duration < 0 || duration > 59) throw new IllegalArgumentException("duration out of range");
        teleportDuration = duration;
    }
    @Override public int getInterpolationDelay() { return interpolationDelay; }
    @Override public void setInterpolationDelay(int ticks) { interpolationDelay = ticks; }
    @Override public float getViewRange() { return viewRange; }
    @Override public void setViewRange(float range) { viewRange = range; }
    @Override public Billboard getBillboard() { return billboard; }
    @Override public void setBillboard(Billboard billboard) { this.billboard = billboard; }
    @Override public Color getGlowColorOverride() { return glow; }
    @Override public void setGlowColorOverride(Color color) { glow = color; }
    @Override public Brightness getBrightness() { return brightness; }
    @Override public void setBrightness(Brightness brightness) { this.brightness = brightness; }

    public static class Text extends StandInDisplay implements TextDisplay {
        private String text;
        private int lineWidth = 200;
        private Color background = Color.fromARGB(0x40, 0, 0, 0);
        private byte opacity = -1;
        private boolean shadowed, seeThrough, defaultBackground;
        private TextAlignment alignment = TextAlignment.CENTER;

        public Text(StandInWorld world, Location location, EntityType type) { super(world, location, type); }

        @Override public String getText() { return text; }
        @Override public void setText(String text) { this.text = text; }
        @Override public int getLineWidth() { return lineWidth; }
        @Override public void setLineWidth(int width) { lineWidth = width; }
        @Override public Color getBackgroundColor() { return background; }
        @Override public void setBackgroundColor(Color color) { background = color; }
        @Override public byte getTextOpacity() { return opacity; }
        @Override public void setTextOpacity(byte opacity) { this.opacity = opacity; }
        @Override public boolean isShadowed() { return shadowed; }
        @Override public void setShadowed(boolean shadow) { shadowed = shadow; }
        @Override public boolean isSeeThrough() { return seeThrough; }
        @Override public void setSeeThrough(boolean seeThrough) { this.seeThrough = seeThrough; }
        @Override public boolean isDefaultBackground() { return defaultBackground; }
        @Override public void setDefaultBackground(boolean value) { defaultBackground = value; }
        @Override public TextAlignment getAlignment() { return alignment; }
        @Override public void setAlignment(TextAlignment alignment) { this.alignment = alignment; }
    }

    public static class Item extends StandInDisplay implements ItemDisplay {
        private ItemStack item;
        private ItemDisplayTransform transform = ItemDisplayTransform.FIXED;

        public Item(StandInWorld world, Location location, EntityType type) { super(world, location, type); }

        @Override public ItemStack getItemStack() { return item == null ? new ItemStack(org.bukkit.Material.AIR) : item.clone(); }
        @Override public void setItemStack(ItemStack item) { this.item = item == null ? null : item.clone(); }
        @Override public ItemDisplayTransform getItemDisplayTransform() { return transform; }
        @Override public void setItemDisplayTransform(ItemDisplayTransform display) { transform = display; }
    }

    public static class Block extends StandInDisplay implements BlockDisplay {
        public Block(StandInWorld world, Location location, EntityType type) { super(world, location, type); }
    }
}
