/*
 * Turns the argument array of the compass command into an immutable request made of a scope, an
 * optional player name and an operation. It accepts German and English keywords in any case. parse
 * picks the scope from the first word and hands the operation word to operation(). Any shape it
 * does not know ends in the shared usage exception, whose message the caller shows to the sender.
 * Operation.action maps only the changing operations onto the preference actions, so callers must
 * deal with STATUS first.
 */
package org.syvovel.theMob.hud.compass;

import java.util.Locale;

/** Sprache und Ziel von {@code /mobkompass}, getrennt von Bukkit/Tab-Completion. */
record CompassRequest(Scope scope, String target, Operation operation) {
    enum Scope { SELF, PLAYER, SERVER }
    enum Operation {
        ON, OFF, TOGGLE, STATUS;
        /**
         * Only ON, OFF and TOGGLE have a preference action; STATUS throws, so the command handler
         * branches on STATUS before calling this.
         */
        CompassPreferences.Action action() {
            return switch (this) {
                case ON -> CompassPreferences.Action.ON;
                case OFF -> CompassPreferences.Action.OFF;
                case TOGGLE -> CompassPreferences.Action.TOGGLE;
                case STATUS -> throw new IllegalStateException("Status aendert keine Einstellung.");
            };
        }
    }

    /**
     * Traced cases: [] gives SELF/TOGGLE; ["server"] gives SERVER/STATUS; ["Spieler","Alex","aus"]
     * gives PLAYER, target Alex, OFF; ["an"] gives SELF/ON; ["an","x"] throws usage.
     */
    static CompassRequest parse(String[] arguments) {
        if (arguments.length == 0)
            return new CompassRequest(Scope.SELF, null, Operation.TOGGLE);
        String first = arguments[0].toLowerCase(Locale.ROOT);
        if (first.equals("server")) {
            if (arguments.length > 2) throw usage();
            return new CompassRequest(Scope.SERVER, null, arguments.length == 1
                    ? Operation.STATUS : operation(arguments[1]));
        }
        if (first.equals("spieler") || first.equals("player")) {
            // Exactly two or three words, with a non-blank name; the name keeps its original case
            // for the later lookup.
            if (arguments.length < 2 || arguments.length > 3 || arguments[1].isBlank()) throw usage();
            return new CompassRequest(Scope.PLAYER, arguments[1], arguments.length == 2
                    ? Operation.STATUS : operation(arguments[2]));
        }
        // A single unknown word still goes through operation(), which throws usage for it.
        if (arguments.length == 1) return new CompassRequest(Scope.SELF, null, operation(first));
        throw usage();
    }

    private static Operation operation(String argument) {
        return switch (argument.toLowerCase(Locale.ROOT)) {
            case "an", "on" -> Operation.ON;
            case "aus", "off" -> Operation.OFF;
            case "toggle", "umschalten" -> Operation.TOGGLE;
            case "status" -> Operation.STATUS;
            default -> throw usage();
        };
    }

    /**
     * Returned rather than thrown, so callers can write throw usage() inside switch expressions
     * and conditions.
     */
    private static IllegalArgumentException usage() {
        return new IllegalArgumentException(
                "Verwendung: /mobkompass [an|aus|status], /mobkompass spieler <Name> "
                        + "<an|aus|status> oder /mobkompass server <an|aus|status>");
    }
}
