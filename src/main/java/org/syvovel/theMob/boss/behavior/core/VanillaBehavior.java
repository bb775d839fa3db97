package org.syvovel.theMob.boss.behavior.core;

import org.syvovel.theMob.boss.behavior.BossBehavior;

/** No extra behavior; the entity keeps Minecraft mechanics and pathfinding. */
public final class VanillaBehavior implements BossBehavior {
    /**
     * Only the id is overridden; every other hook uses the interface defaults.
     */
    @Override public String id() { return "vanilla"; }
}
