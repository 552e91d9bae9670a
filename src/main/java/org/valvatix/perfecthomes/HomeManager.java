/*
 * Keeps every player's homes in memory as 28 numbered HomeData slots, reads and writes them as
 * YAML in homes.yml, works out how many homes a player may set, and runs the delayed teleport.
 * getHomes hands out the stored map itself, so callers change HomeData in place and then call
 * saveHomes, which rewrites the whole file. At most one countdown per player is tracked in
 * activeTeleports.
 */
package org.valvatix.perfecthomes;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class HomeManager {

    private final PerfectHomes plugin;
    private final File homesFile;
    private FileConfiguration homesConfig;

    /**
     * Player UUID to home number; every map created in this class holds entries for all numbers 1
     * to 28.
     */
    private final Map<UUID, Map<Integer, HomeData>> playerHomes = new HashMap<>();
    /**
     * The running countdown per player, so a new teleport can cancel the previous one.
     */
    private final Map<UUID, BukkitTask> activeTeleports = new HashMap<>();

    public HomeManager(PerfectHomes plugin) {
        this.plugin = plugin;
        this.homesFile = new File(plugin.getDataFolder(), "homes.yml");
    }

    /**
     * Mutable fields changed directly by GUIHandler; an unset home stays in the map as an entry
     * with isSet false.
     */
    public static class HomeData {
        public String customName = null;
        public Location location = null;
        public boolean isSet = false;
    }

    /**
     * Clamped to 1..28: 28 homes fill four rows of seven inner columns, which with the two border
     * rows is a full 54-slot chest. A config value of 40 gives 28, and 0 gives 1.
     */
    public int getMaxAllowedHomes() {
        int max = plugin.getConfig().getInt("max-allowed-homes", 5);
        if (max > 28) return 28;
        if (max < 1) return 1;
        return max;
    }

    /**
     * Loads all 28 numbers whatever the configured maximum, so lowering the maximum hides homes
     * without dropping them from the file. Top-level keys are parsed as UUIDs. With no file, the
     * map is just cleared.
     */
    public void loadHomes() {
        playerHomes.clear();
        if (!homesFile.exists()) return;

        homesConfig = YamlConfiguration.loadConfiguration(homesFile);
        int maxCapacity = 28;

        for (String uuidStr : homesConfig.getKeys(false)) {
            UUID uuid = UUID.fromString(uuidStr);
            Map<Integer, HomeData> slots = new HashMap<>();

            for (int i = 1; i <= maxCapacity; i++) {
                String path = uuidStr + "." + i;
                HomeData data = new HomeData();
                // A number without a set key keeps the unset defaults.
                if (homesConfig.contains(path + ".set")) {
                    data.isSet = homesConfig.getBoolean(path + ".set");
                    data.customName = homesConfig.getString(path + ".name");
                    data.location = homesConfig.getLocation(path + ".loc");
                }
                slots.put(i, data);
            }
            playerHomes.put(uuid, slots);
        }
    }

    public void saveHomes() {
        // Starts from an empty YAML document, so the file ends up holding only set homes and its
        // old content is replaced in full.
        homesConfig = new YamlConfiguration();
        int maxCapacity = 28;

        for (Map.Entry<UUID, Map<Integer, HomeData>> entry : playerHomes.entrySet()) {
            String uuidStr = entry.getKey().toString();
            for (int i = 1; i <= maxCapacity; i++) {
                HomeData data = entry.getValue().getOrDefault(i, new HomeData());
                String path = uuidStr + "." + i;
                if (data.isSet) {
                    homesConfig.set(path + ".set", true);
                    homesConfig.set(path + ".name", data.customName);
                    homesConfig.set(path + ".loc", data.location);
                }
            }
        }
        try {
            homesConfig.save(homesFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Map<Integer, HomeData> getHomes(Player player) {
        // Creates and stores a full 28-entry map for a new player, so a lookup of any number 1 to
        // 28 finds an entry.
        return playerHomes.computeIfAbsent(player.getUniqueId(), k -> {
            Map<Integer, HomeData> map = new HashMap<>();
            for (int i = 1; i <= 28; i++) map.put(i, new HomeData());
            return map;
        });
    }

    /**
     * Reads permissions starting at the config maximum, scaling down to find the highest specified limit permission.
     */
    public int getPlayerHomeLimit(Player player) {
        int maxConfig = getMaxAllowedHomes();
        if (player.isOp()) {
            return maxConfig;
        }

        // Example: with a maximum of 5 and permissions home.limit.2 and home.limit.3, the loop
        // returns 3; home.limit.8 would be ignored.
        for (int i = maxConfig; i >= 1; i--) {
            if (player.hasPermission("home.limit." + i)) {
                return i;
            }
        }
        
        // Default baseline fallback if no permissions found
        return 1;
    }

    public int getSetHomesCount(Player player) {
        int count = 0;
        int maxConfig = getMaxAllowedHomes();
        Map<Integer, HomeData> homes = getHomes(player);
        // Only numbers up to the configured maximum are counted, so homes set beyond a lowered
        // maximum don't use up the limit.
        for (int i = 1; i <= maxConfig; i++) {
            if (homes.get(i).isSet) count++;
        }
        return count;
    }

    public void startTeleport(Player player, Location target, String homeName) {
        // Starting a new teleport cancels a countdown already running for this player.
        if (activeTeleports.containsKey(player.getUniqueId())) {
            activeTeleports.remove(player.getUniqueId()).cancel();
        }

        // Cloned so the reference point for the move check stays fixed while the player moves.
        Location startLoc = player.getLocation().clone();
        int delay = plugin.getConfig().getInt("teleport-delay-seconds", 5);
        boolean cancelOnMove = plugin.getConfig().getBoolean("cancel-teleport-on-move", true);

        sendActionBar(player, plugin.getConfig().getString("messages.teleport-start").replace("%name%", homeName));

        // Runs at once and then every 20 ticks, about one second. With a delay of 5, the runs show
        // 5 down to 1 and the sixth run teleports; a delay of 0 teleports on the first run.
        BukkitTask task = new BukkitRunnable() {
            int secondsLeft = delay;

            @Override
            public void run() {
                if (!player.isOnline()) {
                    cancel();
                    activeTeleports.remove(player.getUniqueId());
                    return;
                }

                // A squared distance above 0.05 means moving about 0.22 blocks; head rotation
                // alone does not count. A change of world counts as moving.
                if (cancelOnMove && (!startLoc.getWorld().equals(player.getLocation().getWorld())
                        || player.getLocation().distanceSquared(startLoc) > 0.05)) {
                    sendActionBar(player, plugin.getConfig().getString("messages.teleport-cancelled"));
                    activeTeleports.remove(player.getUniqueId());
                    cancel();
                    return;
                }

                if (secondsLeft <= 0) {
                    player.teleport(target);
                    sendActionBar(player, plugin.getConfig().getString("messages.teleport-success"));
                    activeTeleports.remove(player.getUniqueId());
                    cancel();
                    return;
                }

                sendActionBar(player, plugin.getConfig().getString("messages.teleport-countdown").replace("%time%", String.valueOf(secondsLeft)));
                secondsLeft--;
            }
        }.runTaskTimer(plugin, 0L, 20L);

        // Each ending path in the task removes this entry again.
        activeTeleports.put(player.getUniqueId(), task);
    }

    public void sendActionBar(Player player, String message) {
        // A missing or empty config message is not sent, so any of these messages can be switched
        // off in the config.
        if (message == null || message.isEmpty()) return;
        player.spigot().sendMessage(
                ChatMessageType.ACTION_BAR,
                TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', message))
        );
    }
}
