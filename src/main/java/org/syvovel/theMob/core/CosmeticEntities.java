/*
 * Tells whether a living entity is an owned tame animal, using the Tameable interface.
 */
package org.syvovel.theMob.core;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Tameable;

/** Classifies entities that bosses treat specially. */
public final class CosmeticEntities {
    private CosmeticEntities() { }

    /** A tamed animal with an owner; players and wild animals are no pets. */
    public static boolean isPet(LivingEntity entity) {
        // A tamed entity whose owner is null does not count as a pet.
        return entity instanceof Tameable pet && pet.isTamed() && pet.getOwner() != null;
    }
}
