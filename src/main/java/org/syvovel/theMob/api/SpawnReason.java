/*
 * Lists the ways a mob can come to be spawned.
 */
package org.syvovel.theMob.api;

public enum SpawnReason { MANUAL, AUTO_SPAWN, EGG, SPAWNER, MINION, NPC, API }
