/*
 * Routes /home: a first argument of reload, matched in any case and checked against home.reload,
 * asks PerfectHomes to reload its files, and anything else opens the home menu through GUIHandler,
 * for players only. Every reply is a configurable message, and every path returns true.
 */
package org.valvatix.perfecthomes;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /home opens the home menu; /home reload reloads config.yml and homes.yml.
 */
public class HomeCommand implements CommandExecutor {

    private final PerfectHomes plugin;
    private final GUIHandler guiHandler;

    // The homes are reached through the plug-in's reload and the menu, so homeManager is not kept.
    public HomeCommand(PerfectHomes plugin, HomeManager homeManager, GUIHandler guiHandler) {
        this.plugin = plugin;
        this.guiHandler = guiHandler;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Reload is tested before the player check, so the console can run it; any later arguments
        // are ignored.
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("home.reload")) {
                sender.sendMessage(message("no-permission"));
                return true;
            }
            plugin.reloadPluginConfig();
            sender.sendMessage(message("reloaded"));
            return true;
        }
        if (!(sender instanceof Player)) {
            sender.sendMessage(message("players-only"));
            return true;
        }
        guiHandler.openMainGUI((Player) sender);
        return true;
    }

    private String message(String key) {
        // Reads messages.<key> from the config as it stands now, so edited replies take effect
        // after a reload, and & codes become colours.
        return ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("messages." + key));
    }
}
