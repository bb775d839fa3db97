// Stand-in for the BetterHud API type kr.toxicity.hud.api.plugin.ReloadState (reload outcome).
package kr.toxicity.hud.api.plugin;

import java.util.Map;

public sealed interface ReloadState permits ReloadState.Success, ReloadState.Failure, ReloadState.OnReload {
    ReloadState STILL_ON_RELOAD = new OnReload();
    /** resourcePack: path inside the pack ("assets/...", "pack.mcmeta") to file bytes; modifiable. */
    record Success(Map<String, byte[]> resourcePack) implements ReloadState { }
    record Failure(Throwable throwable) implements ReloadState { }
    record OnReload() implements ReloadState { }
}
