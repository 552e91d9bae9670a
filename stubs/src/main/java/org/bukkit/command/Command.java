// Stand-in for the Bukkit API (Spigot 1.20): a command the server can run.
package org.bukkit.command;

public abstract class Command {
    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
}
