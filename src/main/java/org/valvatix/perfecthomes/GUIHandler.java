/*
 * Builds three chest menus for a player's homes and turns clicks and chat lines into home changes.
 * openMainGUI lays out one item per home number and records which slot holds which home.
 * onInventoryClick recognises a menu only by its colored title, then teleports, sets a home, or
 * opens the manage menu, which remembers the home in managingHome. A rename waits for the player's
 * next chat line through chatInputExpecting and editingHome, and a delete passes through the
 * confirm menu. Every change goes to the live HomeData held by HomeManager and is saved at once.
 */
package org.valvatix.perfecthomes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GUIHandler implements Listener {

    private final PerfectHomes plugin;
    private final HomeManager homeManager;
    /**
     * Home number that the player's next chat line will rename; filled from managingHome when the
     * rename sign is clicked and removed when the line arrives.
     */
    private final Map<UUID, Integer> editingHome = new HashMap<>();
    /**
     * Home number last opened in the manage menu, read back by the rename sign and by the delete
     * confirmation; overwritten each time a manage menu opens.
     */
    private final Map<UUID, Integer> managingHome = new HashMap<>();
    /**
     * Players whose next chat line is taken as a home name; a concurrent set because onPlayerChat
     * reads it on the async chat thread while clicks add to it on the server thread.
     */
    private final Set<UUID> chatInputExpecting = ConcurrentHashMap.newKeySet();

    /**
     * Per player, the slot-to-home-number layout of the last main menu opened, replaced on each
     * open; clicks on slots absent from it do nothing.
     */
    private final Map<UUID, Map<Integer, Integer>> slotToHomeMap = new HashMap<>();

    public GUIHandler(PerfectHomes plugin, HomeManager homeManager) {
        this.plugin = plugin;
        this.homeManager = homeManager;
    }

    private String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * Config names are upper-cased before lookup, so "red_bed" matches RED_BED; a missing key or a
     * name that is not a Material gives the default.
     */
    private Material getMaterialFromConfig(String path, Material defaultMat) {
        String name = plugin.getConfig().getString(path);
        if (name == null) return defaultMat;
        try {
            return Material.valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            return defaultMat;
        }
    }

    /**
     * A new filler item on each call; the single-space name shows as a blank tooltip title.
     */
    private ItemStack createFiller() {
        Material mat = getMaterialFromConfig("gui-materials.filler-glass", Material.GRAY_STAINED_GLASS_PANE);
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(" ");
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Rebuilds the whole menu from current data on every call, so it also serves as the refresh
     * after a home is set, renamed or deleted.
     */
    public void openMainGUI(Player player) {
        String title = color(plugin.getConfig().getString("gui-titles.main", "Your Homes"));
        int maxHomes = homeManager.getMaxAllowedHomes();
        UUID uuid = player.getUniqueId();

        List<List<Integer>> rowsList = new ArrayList<>();
        List<Integer> currentRow = new ArrayList<>();
        
        // From 8 homes on, items keep off the two side columns and rows hold 7; below that, one
        // row of up to 7 items may use all 9 columns. Example: 10 homes give rows [1..7] and [8,
        // 9, 10].
        boolean hasBorders = maxHomes >= 8;
        int maxItemsPerRow = hasBorders ? 7 : 9;

        for (int i = 1; i <= maxHomes; i++) {
            currentRow.add(i);
            if (currentRow.size() == maxItemsPerRow) {
                rowsList.add(currentRow);
                currentRow = new ArrayList<>();
            }
        }
        if (!currentRow.isEmpty()) {
            rowsList.add(currentRow);
        }

        int contentRowsCount = rowsList.size();
        // Example: 10 homes make 2 content rows, so 4 rows and 36 slots; since HomeManager caps
        // homes at 28, this is at most 4 content rows, 6 rows and 54 slots.
        int totalRows = contentRowsCount + 2; // +2 for top and bottom borders
        int inventorySize = totalRows * 9;

        Inventory inv = Bukkit.createInventory(null, inventorySize, title);
        
        // Fill entirely with glass first
        for (int i = 0; i < inv.getSize(); i++) {
            inv.setItem(i, createFiller());
        }

        Map<Integer, HomeManager.HomeData> homes = homeManager.getHomes(player);
        Map<Integer, Integer> playerSlotsMap = new HashMap<>();

        Material setMat = getMaterialFromConfig("gui-materials.home-set-bed", Material.RED_BED);
        Material unsetMat = getMaterialFromConfig("gui-materials.home-unset-bed", Material.GRAY_BED);
        Material limitBarrierMat = getMaterialFromConfig("gui-materials.manage-delete-item", Material.BARRIER);

        int currentSetHomes = homeManager.getSetHomesCount(player);
        int allowedLimit = homeManager.getPlayerHomeLimit(player);
        boolean isAtLimit = currentSetHomes >= allowedLimit;

        // Center each row's items between the top and bottom filler rows
        for (int r = 0; r < contentRowsCount; r++) {
            List<Integer> homesInRow = rowsList.get(r);
            int itemsCount = homesInRow.size();
            
            int rowStartIndex = (r + 1) * 9; // Skip the top filler row
            int startColumn;

            // Example: row [8, 9, 10] has index 1, so rowStartIndex is 18 and startColumn is 1 +
            // (7 - 3) / 2 = 3, placing homes in slots 21, 22 and 23. Without borders, 5 homes
            // start at column (9 - 5) / 2 = 2. Even counts sit half a column left of center.
            if (hasBorders) {
                // Center within the 7 inner columns
                startColumn = 1 + ((7 - itemsCount) / 2);
            } else {
                // Center within all 9 columns
                startColumn = (9 - itemsCount) / 2;
            }

            for (int i = 0; i < itemsCount; i++) {
                int homeNumber = homesInRow.get(i);
                int targetSlot = rowStartIndex + startColumn + i; // Apply the shifted start column

                // Clicks are later resolved through this map by raw slot, so it must record
                // exactly the slot the item is placed in.
                playerSlotsMap.put(targetSlot, homeNumber);

                HomeManager.HomeData data = homes.get(homeNumber);
                ItemStack displayItem;

                // A set home always shows the set bed. Once the player's set homes reach their
                // limit, unset slots show the locked item instead, which uses the same config key
                // as the manage menu's delete item.
                if (data.isSet) {
                    displayItem = new ItemStack(setMat);
                } else if (isAtLimit) {
                    displayItem = new ItemStack(limitBarrierMat);
                } else {
                    displayItem = new ItemStack(unsetMat);
                }

                ItemMeta meta = displayItem.getItemMeta();
                if (meta != null) {
                    if (data.isSet) {
                        String displayName = data.customName != null ? data.customName : "Home " + homeNumber;
                        meta.setDisplayName(color("&r&c&l" + displayName));
                        meta.setLore(Arrays.asList(
                                color("&7Left-click to teleport"),
                                color("&7Right-click to manage")
                        ));
                    } else if (isAtLimit) {
                        meta.setDisplayName(color("&cHome Slot Locked"));
                        meta.setLore(Arrays.asList(
                                color("&7You have reached your limit of &e" + allowedLimit + " &7homes."),
                                color("&7Delete an existing home to use this slot.")
                        ));
                    } else {
                        meta.setDisplayName(color("&7No home set"));
                        meta.setLore(Collections.singletonList(color("&7Click to set home here")));
                    }
                    displayItem.setItemMeta(meta);
                }
                inv.setItem(targetSlot, displayItem);
            }
        }

        // Stored before the menu opens, so the first click already finds this layout.
        slotToHomeMap.put(uuid, playerSlotsMap);
        player.openInventory(inv);
    }

    /**
     * The home number is kept in managingHome rather than in the menu, and the rename and delete
     * actions read it from there.
     */
    public void openManageGUI(Player player, int homeNumber) {
        managingHome.put(player.getUniqueId(), homeNumber);
        String title = color(plugin.getConfig().getString("gui-titles.manage", "Manage Home"));
        Inventory inv = Bukkit.createInventory(null, 9, title);

        for (int i = 0; i < inv.getSize(); i++) inv.setItem(i, createFiller());

        Material signMat = getMaterialFromConfig("gui-materials.manage-rename-sign", Material.OAK_SIGN);
        ItemStack sign = new ItemStack(signMat);
        ItemMeta signMeta = sign.getItemMeta();
        if (signMeta != null) {
            signMeta.setDisplayName(color("&eClick to edit home name"));
            sign.setItemMeta(signMeta);
        }
        inv.setItem(2, sign);

        Material deleteMat = getMaterialFromConfig("gui-materials.manage-delete-item", Material.BARRIER);
        ItemStack barrier = new ItemStack(deleteMat);
        ItemMeta barrierMeta = barrier.getItemMeta();
        if (barrierMeta != null) {
            barrierMeta.setDisplayName(color("&cDelete home"));
            barrier.setItemMeta(barrierMeta);
        }
        inv.setItem(6, barrier);

        player.openInventory(inv);
    }

    /**
     * Holds no home number itself; the delete branch of onInventoryClick takes it from
     * managingHome.
     */
    public void openConfirmDeleteGUI(Player player) {
        String title = color(plugin.getConfig().getString("gui-titles.confirm-delete", "Are you sure?"));
        Inventory inv = Bukkit.createInventory(null, 27, title);

        for (int i = 0; i < inv.getSize(); i++) inv.setItem(i, createFiller());

        // Left block (cancel): Slots 0,1,2 | 9,10,11 | 18,19,20
        // Right block (delete): Slots 6,7,8 | 15,16,17 | 24,25,26
        
        Material cancelMat = getMaterialFromConfig("gui-materials.confirm-cancel-pane", Material.RED_STAINED_GLASS_PANE);
        ItemStack cancelPane = new ItemStack(cancelMat);
        ItemMeta cMeta = cancelPane.getItemMeta();
        if (cMeta != null) {
            cMeta.setDisplayName(color("&cCancel"));
            cancelPane.setItemMeta(cMeta);
        }

        Material confirmMat = getMaterialFromConfig("gui-materials.confirm-delete-pane", Material.GREEN_STAINED_GLASS_PANE);
        ItemStack deletePane = new ItemStack(confirmMat);
        ItemMeta dMeta = deletePane.getItemMeta();
        if (dMeta != null) {
            dMeta.setDisplayName(color("&aDelete Home"));
            deletePane.setItemMeta(dMeta);
        }

        inv.setItem(0, cancelPane); inv.setItem(1, cancelPane); inv.setItem(2, cancelPane);
        inv.setItem(6, deletePane); inv.setItem(7, deletePane); inv.setItem(8, deletePane);
        
        inv.setItem(9, cancelPane); inv.setItem(10, cancelPane); inv.setItem(11, cancelPane);
        inv.setItem(15, deletePane); inv.setItem(16, deletePane); inv.setItem(17, deletePane);
        
        inv.setItem(18, cancelPane); inv.setItem(19, cancelPane); inv.setItem(20, cancelPane);
        inv.setItem(24, deletePane); inv.setItem(25, deletePane); inv.setItem(26, deletePane);

        player.openInventory(inv);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();

        // Menus are told apart only by title equality with the colored config titles, re-read on
        // every click, so any other inventory view with one of these titles is handled as that
        // menu.
        String title = event.getView().getTitle();
        String mainT = color(plugin.getConfig().getString("gui-titles.main", "Your Homes"));
        String manageT = color(plugin.getConfig().getString("gui-titles.manage", "Manage Home"));
        String confirmT = color(plugin.getConfig().getString("gui-titles.confirm-delete", "Are you sure?"));

        if (!title.equals(mainT) && !title.equals(manageT) && !title.equals(confirmT)) return;
        // Cancelling every click in these views stops items being moved, including clicks in the
        // player's own inventory below the menu.
        event.setCancelled(true);

        ItemStack clicked = event.getCurrentItem();
        // Empty slots stop here; filler panes pass this check but match none of the actions below.
        if (clicked == null || clicked.getType() == Material.AIR) return;

        // Raw slots number the menu first, so clicks in the player's own inventory get numbers
        // past the menu size and match no action slot.
        int slot = event.getRawSlot();
        UUID uuid = player.getUniqueId();

        if (title.equals(mainT)) {
            Map<Integer, Integer> playerSlotsMap = slotToHomeMap.get(uuid);
            // No recorded layout, or a slot holding no home, such as a filler: nothing happens.
            if (playerSlotsMap == null || !playerSlotsMap.containsKey(slot)) return;

            int homeNumber = playerSlotsMap.get(slot);
            Map<Integer, HomeManager.HomeData> homes = homeManager.getHomes(player);
            HomeManager.HomeData data = homes.get(homeNumber);

            // Right-click on a set home opens management, any other click on it teleports, and any
            // click on an unset slot tries to set a home there.
            if (event.isRightClick() && data.isSet) {
                openManageGUI(player, homeNumber);
            } else if (data.isSet) {
                player.closeInventory();
                String name = data.customName != null ? data.customName : "Home " + homeNumber;
                homeManager.startTeleport(player, data.location, name);
            } else {
                // The limit is checked again because the menu may be out of date; clicking a
                // locked slot also lands here and only gets the limit message.
                int max = homeManager.getPlayerHomeLimit(player);
                int currentCount = homeManager.getSetHomesCount(player);
                if (currentCount >= max) {
                    player.sendMessage(color(plugin.getConfig().getString("messages.limit-reached").replace("%limit%", String.valueOf(max))));
                    return;
                }
                // Edits the HomeData stored in HomeManager in place, so saveHomes writes it; the
                // new home is named after its number.
                data.isSet = true;
                data.location = player.getLocation();
                data.customName = "Home " + homeNumber;
                player.sendMessage(color(plugin.getConfig().getString("messages.home-set")));
                homeManager.saveHomes();
                openMainGUI(player);
            }
        }
        else if (title.equals(manageT)) {
            if (slot == 2) {
                // Copied so that the chat line renames this home even if another manage menu is
                // opened before the player types.
                editingHome.put(uuid, managingHome.get(uuid));
                chatInputExpecting.add(uuid);
                player.sendMessage(color(plugin.getConfig().getString("messages.chat-prompt-rename")));
                player.closeInventory();
            } else if (slot == 6) {
                openConfirmDeleteGUI(player);
            }
        }
        else if (title.equals(confirmT)) {
            // Left block cancels, right block confirms the deletion
            if (slot == 0 || slot == 1 || slot == 2 || slot == 9 || slot == 10 || slot == 11 || slot == 18 || slot == 19 || slot == 20) {
                // Cancel returns to the main menu and leaves managingHome unchanged.
                openMainGUI(player);
            } 
            else if (slot == 6 || slot == 7 || slot == 8 || slot == 15 || slot == 16 || slot == 17 || slot == 24 || slot == 25 || slot == 26) {
                // -1 stands for no managed home; nothing is deleted then, and the main menu still
                // reopens.
                int targetHome = managingHome.getOrDefault(uuid, -1);
                if (targetHome != -1) {
                    Map<Integer, HomeManager.HomeData> homes = homeManager.getHomes(player);
                    HomeManager.HomeData data = homes.get(targetHome);
                    // The entry is reset rather than removed, keeping one HomeData per number;
                    // saveHomes leaves unset homes out of the file.
                    data.isSet = false;
                    data.customName = "Home " + targetHome;
                    data.location = null;
                    homeManager.saveHomes();
                    player.sendMessage(color(plugin.getConfig().getString("messages.home-deleted")));
                }
                openMainGUI(player);
            }
        }
    }

    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // Chat from players not renaming passes through untouched.
        if (!chatInputExpecting.contains(uuid)) return;

        // Cancelled before the hand-off below, so the typed name never reaches public chat.
        event.setCancelled(true);
        // Chat arrives off the server thread, so the name is handled on it, a tick later.
        if (!Bukkit.isPrimaryThread()) {
            // The same event is handled again on the server thread; the uuid is still in
            // chatInputExpecting there, so that second call gets past the check above.
            Bukkit.getScheduler().runTask(plugin, () -> onPlayerChat(event));
            return;
        }
        // Removed before anything else so that only this one line is taken as the name.
        chatInputExpecting.remove(uuid);

        int targetHome = editingHome.remove(uuid);
        String message = event.getMessage().trim();

        // "cancel", in any letter case and with surrounding spaces ignored, keeps the old name.
        if (message.equalsIgnoreCase("cancel")) {
            player.sendMessage(color(plugin.getConfig().getString("messages.rename-cancelled")));
            Bukkit.getScheduler().runTask(plugin, () -> openMainGUI(player));
            return;
        }

        Map<Integer, HomeManager.HomeData> homes = homeManager.getHomes(player);
        HomeManager.HomeData data = homes.get(targetHome);
        // If the home was deleted meanwhile, the name is dropped without a message and only the
        // menu reopens.
        if (data != null && data.isSet) {
            // Stored as typed; & color codes in it take effect when the main menu displays the
            // name.
            data.customName = message;
            homeManager.saveHomes();
            player.sendMessage(color(plugin.getConfig().getString("messages.rename-success").replace("%name%", message)));
        }
        Bukkit.getScheduler().runTask(plugin, () -> openMainGUI(player));
    }
}
