/*
 * Plugin entry point: writes the default config if absent, creates the home store and the menus,
 * loads saved homes, then wires up the /home command and the menu listener; homes are saved again
 * on shutdown.
 */
package org.valvatix.perfecthomes;

import org.bukkit.plugin.java.JavaPlugin;

public final class PerfectHomes extends JavaPlugin {

    private HomeManager homeManager;
    private GUIHandler guiHandler;

    @Override
    public void onEnable() {
        saveDefaultConfig();

        homeManager = new HomeManager(this);
        guiHandler = new GUIHandler(this, homeManager);

        homeManager.loadHomes();

        getCommand("home").setExecutor(new HomeCommand(this, homeManager, guiHandler));
        getServer().getPluginManager().registerEvents(guiHandler, this);
    }

    @Override
    public void onDisable() {
        if (homeManager != null) {
            homeManager.saveHomes();
        }
    }

    public void reloadPluginConfig() {
        reloadConfig();
        // Homes are re-read from disk after the config, replacing the in-memory copy.
        homeManager.loadHomes();
    }
}
