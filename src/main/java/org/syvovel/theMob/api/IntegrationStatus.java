/*
 * Reports one plugin integration's state plus a free-text detail.
 */
package org.syvovel.theMob.api;

public record IntegrationStatus(String plugin, State state, String detail) {
    public enum State { ACTIVE, ABSENT, DISABLED, INCOMPATIBLE }
}
