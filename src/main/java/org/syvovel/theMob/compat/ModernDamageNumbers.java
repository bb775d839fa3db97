/*
 * Spawns a floating text display over an entity to show a damage or heal number. It tags the
 * display as a temporary visual in the plugin's persistent data and hands it to
 * DamageNumberService for animation. Heal numbers sit higher with the default background, damage
 * numbers have a transparent background, and critical hits are larger and glow yellow.
 */
package org.syvovel.theMob.compat;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.TextDisplay;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.syvovel.theMob.combat.visual.DamageNumberService;

public final class ModernDamageNumbers {

    private ModernDamageNumbers() {}

    public static void spawn(Plugin plugin, Entity victim, String text, boolean critical, boolean heal) {
        // Heal numbers start 0.8 above the top. Damage numbers sit at 85% of the height with a
        // floor of 0.8, e.g. a 1.95-tall entity gives about 1.66, and a 0.5-tall one gives 0.8.
        Location location = victim.getLocation().add(
                0.0,
                heal ? victim.getHeight() + 0.8 : Math.max(0.8, victim.getHeight() * 0.85),
                0.0
        );

        TextDisplay display = (TextDisplay) victim.getWorld().spawnEntity(location, EntityType.TEXT_DISPLAY);
        display.getPersistentDataContainer().set(
                new NamespacedKey(plugin, "temporary_visual"),
                PersistentDataType.BYTE,
                (byte) 1
        );
        // The display is not saved with its chunk, so one left over at shutdown is not written to
        // disk.
        display.setPersistent(false);
        display.setText(text);
        display.setBillboard(Display.Billboard.CENTER);
        display.setShadowed(true);
        display.setSeeThrough(true);
        display.setLineWidth(80);
        display.setTextOpacity((byte) -1);
        if (!heal) {
            display.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));
        }

        // Heal takes priority over critical: a critical heal uses scale 1.6 but still glows,
        // because the glow check tests only critical.
        float scale = heal ? 1.6F : critical ? 2.4F : 1.8F;
        display.setTransformation(new Transformation(
                new Vector3f(),
                new Quaternionf(),
                new Vector3f(scale, scale, scale),
                new Quaternionf()
        ));
        if (critical) {
            // The colour override only shows on a glowing entity.
            display.setGlowing(true);
            display.setGlowColorOverride(Color.YELLOW);
        }

        DamageNumberService.animate(plugin, display, heal);
    }
}
