// Stand-in for the Bukkit API (Spigot 1.20): marks a class whose @EventHandler methods get events.
package org.bukkit.event;

public interface Listener {
}
