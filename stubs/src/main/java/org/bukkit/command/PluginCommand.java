// Stand-in for the Bukkit API type org.bukkit.command.PluginCommand (called members only).
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command implements PluginIdentifiableCommand {
    private final Plugin owningPlugin;
    private CommandExecutor executor;

    public PluginCommand(String name, Plugin owner) { super(name); this.executor = owner; this.owningPlugin = owner; setUsage(""); }

    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        if (!owningPlugin.isEnabled()) throw new CommandException("Cannot execute command '" + commandLabel + "' in plugin " + owningPlugin.getName() + " - plugin is disabled.");
        if (!testPermission(sender)) return true;
        boolean success;
        try { success = executor.onCommand(sender, this, commandLabel, args); }
        catch (Throwable ex) { throw new CommandException("Unhandled exception executing command '" + commandLabel + "' in plugin " + owningPlugin.getName(), ex); }
        if (!success && !getUsage().isEmpty()) for (String line : getUsage().replace("<command>", commandLabel).split("\n")) sender.sendMessage(line);
        return success;
    }
    public void setExecutor(CommandExecutor executor) { this.executor = executor == null ? owningPlugin : executor; }
    public CommandExecutor getExecutor() { return executor; }
    /**
     * This stub ignores the completer; Bukkit stores it and asks it first when the command is
     * tab-completed.
     */
    public void setTabCompleter(TabCompleter completer) { }
    public Plugin getPlugin() { return owningPlugin; }
}
