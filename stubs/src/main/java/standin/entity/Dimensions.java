// Stand-in helper: entity heights and widths (vanilla values for common types) for org.bukkit.entity.Entity#getHeight/getWidth.
package standin.entity;

import org.bukkit.entity.EntityType;

final class Dimensions {
    private Dimensions() { }

    static double height(EntityType type) {
        return switch (type) {
            case PLAYER -> 1.8; case ZOMBIE, HUSK, DROWNED, ZOMBIE_VILLAGER, ZOMBIFIED_PIGLIN, VILLAGER, WITCH, PILLAGER, VINDICATOR, EVOKER -> 1.95;
            case SKELETON, STRAY, BOGGED -> 1.99; case WITHER_SKELETON -> 2.4; case SPIDER -> 0.9; case CAVE_SPIDER -> 0.5;
            case CREEPER -> 1.7; case ENDERMAN -> 2.9; case IRON_GOLEM -> 2.7; case WITHER -> 3.5; case ENDER_DRAGON -> 8.0;
            case GHAST -> 4.0; case WARDEN -> 2.9; case RAVAGER -> 2.2; case SLIME, MAGMA_CUBE -> 0.52; case PIG -> 0.9; case COW, MOOSHROOM -> 1.4;
            case SHEEP -> 1.3; case CHICKEN -> 0.7; case WOLF -> 0.85; case ARMOR_STAND -> 1.975; case ITEM -> 0.25; case ARROW, SPECTRAL_ARROW -> 0.5;
            case TEXT_DISPLAY, ITEM_DISPLAY, BLOCK_DISPLAY, MARKER, INTERACTION -> 0.0;
            // Types not listed get 1.0 high and 0.6 wide here, whereas Bukkit reports each
            // entity's actual bounding box.
            default -> 1.0;
        };
    }

    static double width(EntityType type) {
        return switch (type) {
            case SPIDER, IRON_GOLEM -> 1.4; case CAVE_SPIDER -> 0.7; case WITHER -> 0.9; case ENDER_DRAGON -> 16.0; case GHAST -> 4.0;
            case WARDEN -> 0.9; case RAVAGER -> 1.95; case SLIME, MAGMA_CUBE -> 0.52; case PIG, COW, MOOSHROOM, SHEEP -> 0.9; case CHICKEN -> 0.4;
            case ITEM -> 0.25; case ARROW, SPECTRAL_ARROW -> 0.5; case TEXT_DISPLAY, ITEM_DISPLAY, BLOCK_DISPLAY, MARKER, INTERACTION -> 0.0;
            default -> 0.6;
        };
    }
}
