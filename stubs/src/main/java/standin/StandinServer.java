// Stand-in server: what the host does for the plugin and no more. A flat world, one online
// player Steve, the profile API stand-in; it loads the plugin as plugin.yml declares, runs ticks
// and hands events to the registered listeners.
package standin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class StandinServer implements Server, PluginManager {
    public final MinecraftServer handle = new MinecraftServer(this);
    public final StandinWorld world = new StandinWorld(this);
    final StandinScheduler scheduler = new StandinScheduler();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<Object[]> handlers = new ArrayList<>();
    private final StringBuilder out = new StringBuilder();
    final StandinPlayer steve;
    private final JavaPlugin plugin;

    /** Starts the server with the plugin's data folder at dataFolder, and enables the plugin. */
    public StandinServer(File dataFolder) throws Exception {
        Bukkit.setServer(this);
        ProfileApi.start();
        ServerPlayer player = new ServerPlayer(handle, world.getHandle(), new GameProfile(UUID.nameUUIDFromBytes("Steve".getBytes()), "Steve"));
        player.absMoveTo(0, 64, 0, 0, 0);
        handle.getPlayerList().placeNewPlayer(new Connection(PacketFlow.SERVERBOUND), player);
        steve = player.getBukkitEntity();

        Map<String, Object> description;
        try (InputStream in = getClass().getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        }
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        Logger logger = Logger.getLogger((String) description.get("name"));
        if (logger.getHandlers().length == 0) {
            logger.setUseParentHandlers(false);
            logger.addHandler(new Handler() {
                public void publish(LogRecord r) { System.out.println("[" + r.getLevel() + "] " + r.getMessage()); }
                public void flush() { }
                public void close() { }
            });
        }
        inject("server", this);
        inject("dataFolder", dataFolder);
        inject("logger", logger);
        Object declared = description.get("commands");
        if (declared instanceof Map) {
            for (Object name : ((Map<?, ?>) declared).keySet()) commands.put((String) name, new PluginCommand((String) name, plugin) { });
        }
        plugin.onEnable();
    }

    /** The server internals behind this Bukkit server, as the real server's getServer() gives them. */
    public MinecraftServer getServer() { return handle; }

    private void inject(String field, Object value) throws Exception {
        Field f = JavaPlugin.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(plugin, value);
    }

    public Player getPlayer(UUID id) {
        for (ServerPlayer p : handle.getPlayerList().players) if (p.getGameProfile().getId().equals(id)) return p.getBukkitEntity();
        return null;
    }

    public Player getPlayerExact(String name) {
        for (ServerPlayer p : handle.getPlayerList().players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p.getBukkitEntity();
        return null;
    }

    /** Steve is the one player who has played here before. */
    public OfflinePlayer getOfflinePlayer(String name) { return () -> name.equalsIgnoreCase(steve.getName()); }

    public StandinScheduler getScheduler() { return scheduler; }

    public PluginManager getPluginManager() { return this; }

    /**
     * Only names listed under commands in plugin.yml are found here; Bukkit's lookup also matches
     * aliases.
     */
    public PluginCommand getPluginCommand(String name) { return commands.get(name); }

    /**
     * Owner and title are dropped and size is not checked, unlike Bukkit, which rejects a size
     * that is not a multiple of 9 from 9 to 54.
     */
    public Inventory createInventory(InventoryHolder owner, int size, String title) { return new StandinInventory(size); }

    /**
     * Priority and ignoreCancelled are ignored and handlers run in registration order, unlike
     * Bukkit, which orders them by priority and can skip cancelled events.
     */
    public void registerEvents(Listener listener, Plugin owner) {
        for (Method m : listener.getClass().getDeclaredMethods()) {
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1) {
                m.setAccessible(true);
                handlers.add(new Object[] { listener, m });
            }
        }
    }

    public void callEvent(Event event) {
        for (Object[] h : handlers) {
            Method m = (Method) h[1];
            if (!m.getParameterTypes()[0].isInstance(event)) continue;
            try {
                m.invoke(h[0], event);
            } catch (Exception e) {
                // A failing handler stops the event here, whereas Bukkit logs the error and goes
                // on to the other handlers.
                throw new IllegalStateException("listener failed on " + event.getClass().getSimpleName(), e);
            }
        }
    }

    void print(String line) { out.append(line).append('\n'); }

    /** The online player of that name, or null. */
    public StandinPlayer player(String name) { return (StandinPlayer) getPlayerExact(name); }

    /** One server tick: due tasks, Steve's physics (bots are ticked by whoever drives them), entities. */
    public void tick() {
        scheduler.tick();
        if (steve.isOnline()) steve.getHandle().doTick();
        world.tick();
    }

    /** Runs one console line and returns what it printed. */
    public String run(String line) {
        out.setLength(0);
        Console.dispatch(this, line);
        return out.toString();
    }

    public void stop() {
        // Only onDisable runs; Bukkit's disabling also cancels the plugin's tasks and unregisters
        // its listeners.
        plugin.onDisable();
    }
}
