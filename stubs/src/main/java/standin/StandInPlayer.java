// Stand-in for a Minecraft server: a player, who prints what they are shown.
package standin;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class StandInPlayer implements Player {
    final String name;
    private final UUID uuid;
    private final StandInServer server;
    Location location;
    boolean op;
    boolean online = true;
    final Set<String> permissions = new HashSet<>();
    private InventoryView view;

    StandInPlayer(StandInServer server, String name, Location location) {
        this.server = server;
        this.name = name;
        // As an offline-mode server does, so the same name keeps its UUID across restarts.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        this.location = location;
    }

    @Override
    public void sendMessage(String message) {
        server.print(name + " chat: " + ChatColor.stripColor(message));
    }

    @Override
    public Player.Spigot spigot() {
        return new Player.Spigot() {
            @Override
            public void sendMessage(ChatMessageType position, BaseComponent... components) {
                server.print(name + " " + position + ": " + BaseComponent.toPlainText(components));
            }
        };
    }

    @Override
    public boolean hasPermission(String node) {
        // Op grants every node here; Bukkit also honours permission defaults declared in
        // plugin.yml.
        return op || permissions.contains(node);
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public boolean teleport(Location to) {
        location = to.clone();
        server.print(name + " teleported to " + to.getX() + " " + to.getY() + " " + to.getZ());
        return true;
    }

    @Override
    public InventoryView getOpenInventory() {
        // Gives null before any view is opened or once it is closed; Bukkit never returns null and
        // falls back to the player's own inventory view.
        return view;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        // Only inventories made by this server can be opened, and no open or close event is fired,
        // unlike Bukkit.
        String title = ((StandInServer.Chest) inventory).title;
        view = new InventoryView() {
            @Override
            public Inventory getTopInventory() {
                return inventory;
            }

            @Override
            public HumanEntity getPlayer() {
                return StandInPlayer.this;
            }

            @Override
            public String getTitle() {
                return title;
            }
        };
        server.print(name + " opened \"" + ChatColor.stripColor(title) + "\" (" + inventory.getSize() + " slots)");
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            ItemMeta meta = item == null ? null : item.getItemMeta();
            server.print("  " + i + ": " + (item == null ? "empty" : item.getType() + " \""
                    + ChatColor.stripColor(meta.getDisplayName()) + "\""
                    + (meta.getLore() == null ? "" : " " + ChatColor.stripColor(String.join(" / ", meta.getLore())))));
        }
        return view;
    }

    @Override
    public void closeInventory() {
        if (view == null) return;
        view = null;
        server.print(name + " closed the inventory");
    }
}
