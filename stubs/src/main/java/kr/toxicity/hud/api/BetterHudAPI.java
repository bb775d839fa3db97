// Stand-in for the BetterHud API type kr.toxicity.hud.api.BetterHudAPI (static instance holder).
package kr.toxicity.hud.api;

public final class BetterHudAPI {
    private static volatile BetterHud instance;
    private BetterHudAPI() { }
    public static BetterHud inst() {
        BetterHud hud = instance;
        if (hud == null) throw new IllegalStateException("BetterHud is not loaded");
        return hud;
    }
    public static void inst(BetterHud hud) { instance = hud; }
    /** True when hud is the current instance (the stand-in plug-in clears the holder on disable). */
    public static boolean isInstance(BetterHud hud) { return instance == hud; }
}
