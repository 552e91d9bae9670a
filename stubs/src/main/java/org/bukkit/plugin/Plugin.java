// Stand-in for the Bukkit API (Spigot 1.20): a loaded plug-in.
package org.bukkit.plugin;

public interface Plugin {
}
