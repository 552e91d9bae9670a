// Stand-in for a Minecraft server: loads the plug-in that plugin.yml names, plays its players on
// ticks, and takes console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler {
    private final File folder;
    private final PrintStream out;
    private final World world = () -> "world";
    private final Map<String, StandInPlayer> players = new HashMap<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Thread mainThread = Thread.currentThread();
    private long tick;
    private JavaPlugin plugin;

    public final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("console: " + net.md_5.bungee.api.ChatColor.stripColor(message));
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public boolean isOp() {
            return true;
        }
    };

    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
    }

    void print(String line) {
        out.println(line);
    }

    public JavaPlugin start() throws Exception {
        Map<String, Object> description;
        try (InputStream in = getClass().getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        }
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        Method init = JavaPlugin.class.getDeclaredMethod("init", Server.class, File.class, Collection.class);
        init.setAccessible(true);
        Map<?, ?> commands = (Map<?, ?>) description.getOrDefault("commands", Map.of());
        init.invoke(plugin, this, new File(folder, "plugins/" + description.get("name")), commands.keySet());
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        plugin.onDisable();
    }

    public StandInPlayer join(String name, double x, double y, double z) {
        StandInPlayer player = new StandInPlayer(this, name, new Location(world, x, y, z, 0, 0));
        players.put(name, player);
        print(name + " joined");
        return player;
    }

    public void quit(StandInPlayer player) {
        player.online = false;
        players.remove(player.name);
        print(player.name + " left");
    }

    public StandInPlayer player(String name) {
        StandInPlayer player = players.get(name);
        if (player == null) throw new IllegalArgumentException("no player named " + name);
        return player;
    }

    public void op(StandInPlayer player) {
        player.op = true;
    }

    public void grant(StandInPlayer player, String node) {
        player.permissions.add(node);
    }

    public void move(StandInPlayer player, double x, double y, double z) {
        player.location = new Location(world, x, y, z, player.location.getYaw(), player.location.getPitch());
    }

    // line is the command as typed, with its leading slash.
    public void command(CommandSender sender, String line) {
        String[] words = line.substring(1).split(" +");
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null) sender.sendMessage("Unknown command.");
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void click(StandInPlayer player, int rawSlot, boolean right) {
        InventoryView view = player.getOpenInventory();
        if (view == null) throw new IllegalArgumentException(player.name + " has no inventory open");
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, right);
        callEvent(event);
        ItemStack item = event.getCurrentItem();
        if (!event.isCancelled() && item != null) {
            view.getTopInventory().setItem(rawSlot, null);
            print(player.name + " picked up " + item.getType());
        }
    }

    // As on a real server, chat is handled off the main thread.
    public void chat(StandInPlayer player, String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
        CompletableFuture.runAsync(() -> callEvent(event)).join();
        if (!event.isCancelled()) print("<" + player.name + "> " + message);
    }

    public void waitSeconds(double seconds) {
        for (int i = 0; i < seconds * 20; i++) tick();
    }

    public void tick() {
        tick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.due > tick) continue;
            task.body.run();
            if (task.period > 0) task.due = tick + task.period;
            else task.cancelled = true;
        }
        tasks.removeIf(task -> task.cancelled);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found here, and each @EventHandler's priority and
        // ignoreCancelled settings are dropped; Bukkit also registers non-public declared handler
        // methods.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new AbstractMap.SimpleEntry<>(listener, method));
            }
        }
    }

    public void callEvent(Event event) {
        // Handlers run in the order they were registered, and they run even after the event is
        // cancelled; Bukkit instead orders them by EventPriority and skips ignoreCancelled
        // handlers once an event is cancelled.
        for (Map.Entry<Listener, Method> handler : handlers) {
            if (!handler.getValue().getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.getValue().invoke(handler.getKey(), event);
            } catch (ReflectiveOperationException e) {
                // As a real server does, a failing listener is logged and the others still run.
                System.err.println("Could not pass " + event.getClass().getSimpleName() + " to " + handler.getValue());
                e.getCause().printStackTrace();
            }
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable body) {
        return runTaskTimer(plugin, body, 0, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable body, long delay, long period) {
        Task task = new Task(body, tick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // Any size is accepted here, unlike Bukkit, which throws IllegalArgumentException when the
        // size is not a multiple of 9.
        return new Chest(size, title);
    }

    @Override
    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    private static final class Task implements BukkitTask {
        final Runnable body;
        final long period;
        long due;
        boolean cancelled;

        Task(Runnable body, long due, long period) {
            this.body = body;
            this.due = due;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    static final class Chest implements Inventory {
        final String title;
        private final ItemStack[] items;

        Chest(int size, String title) {
            this.items = new ItemStack[size];
            this.title = title;
        }

        @Override
        public int getSize() {
            return items.length;
        }

        @Override
        public void setItem(int index, ItemStack item) {
            items[index] = item;
        }

        @Override
        public ItemStack getItem(int index) {
            return items[index];
        }
    }

    // One console line; see the README for the lines it takes.
    void console(String line) {
        String[] w = line.split(" +");
        if (w.length < 2) throw new IllegalArgumentException("unknown line");
        switch (w[0]) {
            case "join":
                if (w.length > 4) join(w[1], Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                else join(w[1], 0, 64, 0);
                return;
            case "quit":
                quit(player(w[1]));
                return;
            case "op":
                op(player(w[1]));
                return;
            case "perm":
                grant(player(w[1]), w[2]);
                return;
            case "wait":
                waitSeconds(Double.parseDouble(w[1]));
                return;
            default:
        }
        if (w[1].startsWith("/")) {
            command(w[0].equals("console") ? console : player(w[0]), line.substring(line.indexOf('/')));
        } else if (w[1].equals("click")) {
            click(player(w[0]), Integer.parseInt(w[2]), w.length > 3 && w[3].equals("right"));
        } else if (w[1].equals("chat")) {
            chat(player(w[0]), line.split(" +", 3)[2]);
        } else if (w[1].equals("move")) {
            move(player(w[0]), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
        } else {
            throw new IllegalArgumentException("unknown line");
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), System.out);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); server.tick()) {
            if (line.isBlank()) continue;
            try {
                server.console(line.trim());
            } catch (RuntimeException e) {
                server.print("Cannot do \"" + line.trim() + "\": " + e.getMessage());
            }
        }
        server.stop();
    }
}
