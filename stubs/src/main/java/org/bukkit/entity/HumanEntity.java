// Stand-in for the Bukkit API (Spigot 1.20): a player-like entity that can hold an inventory open.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public interface HumanEntity extends CommandSender {
    InventoryView openInventory(Inventory inventory);

    InventoryView getOpenInventory();

    void closeInventory();

    UUID getUniqueId();

    Location getLocation();

    boolean teleport(Location location);
}
