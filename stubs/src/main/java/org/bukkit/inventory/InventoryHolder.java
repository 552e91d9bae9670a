// Stand-in for the Bukkit API (Spigot 1.20): what owns an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
}
