// Stand-in for the Bukkit API (Spigot 1.20): slots holding items.
package org.bukkit.inventory;

public interface Inventory {
    int getSize();

    void setItem(int index, ItemStack item);

    ItemStack getItem(int index);
}
