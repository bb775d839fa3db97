// Stand-in for the Bukkit API type org.bukkit.event.server.ServerEvent (called members only).
package org.bukkit.event.server;

import org.bukkit.event.Event;

public abstract class ServerEvent extends Event {
    public ServerEvent() { super(); }
}
