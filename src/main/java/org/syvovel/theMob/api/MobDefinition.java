/*
 * Names a mob definition with its entity type and boss flag.
 */
package org.syvovel.theMob.api;

import org.bukkit.entity.EntityType;

public record MobDefinition(String id, String displayName, EntityType entityType, boolean boss) {}
