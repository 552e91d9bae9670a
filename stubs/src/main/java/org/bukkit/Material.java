// Stand-in for the Bukkit API (Spigot 1.20): the item types the plug-in names.
package org.bukkit;

public enum Material {
    AIR,
    BARRIER,
    GRAY_BED,
    GRAY_STAINED_GLASS_PANE,
    GREEN_STAINED_GLASS_PANE,
    OAK_SIGN,
    RED_BED,
    RED_STAINED_GLASS_PANE
}
