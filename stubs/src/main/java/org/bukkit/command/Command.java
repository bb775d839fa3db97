// Stand-in for the Bukkit API type org.bukkit.command.Command (called members only).
package org.bukkit.command;

public abstract class Command {
    private final String name;
    private String usageMessage, permission, permissionMessage;

    protected Command(String name) { this.name = name; this.usageMessage = "/" + name; }
    public void setPermission(String permission) { this.permission = permission; }
    public Command setPermissionMessage(String message) { permissionMessage = message; return this; }
    public String getUsage() { return usageMessage; }
    public Command setUsage(String usage) { usageMessage = usage == null ? "" : usage; return this; }
    public boolean testPermissionSilent(CommandSender target) {
        if (permission == null || permission.isEmpty()) return true;
        for (String p : permission.split(";")) if (target.hasPermission(p)) return true;
        return false;
    }
    public boolean testPermission(CommandSender target) {
        if (testPermissionSilent(target)) return true;
        // An empty permission message sends the default text here, whereas Bukkit sends nothing.
        // Bukkit also splits a set message into separate lines.
        target.sendMessage(permissionMessage != null && !permissionMessage.isEmpty() ? permissionMessage.replace("<permission>", permission)
                : "§cI'm sorry, but you do not have permission to perform this command.");
        return false;
    }
    @Override public String toString() { return getClass().getName() + '(' + name + ')'; }
}
