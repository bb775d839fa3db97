// Stand-in for the PlaceholderAPI type me.clip.placeholderapi.expansion.PlaceholderExpansion (called members only, plus what the compiler needs).
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.PlaceholderHook;

public abstract class PlaceholderExpansion extends PlaceholderHook {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();
    public boolean persist() { return false; }
    public boolean canRegister() { return true; }
    /** False when canRegister() is false or another expansion holds the identifier. */
    public boolean register() { return PlaceholderAPI.registerExpansion(this); }
    public boolean unregister() { return PlaceholderAPI.unregisterExpansion(this); }
}
