// Stand-in for the Bukkit API (Spigot 1.20): a world of the server.
package org.bukkit;

public interface World {
    String getName();
}
