// Stand-in for the Bukkit API (Spigot 1.20): something that happened on the server.
package org.bukkit.event;

public abstract class Event {
}
