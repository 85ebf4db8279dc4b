// Stand-in of the Paper API (org.bukkit.Bukkit): only the members FightBot calls.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() { return server; }

    /**
     * This stub lets the server be replaced; Bukkit throws UnsupportedOperationException once one
     * is set.
     */
    public static void setServer(Server s) { server = s; }

    public static Player getPlayer(UUID id) { return server.getPlayer(id); }

    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }

    public static OfflinePlayer getOfflinePlayer(String name) { return server.getOfflinePlayer(name); }

    public static BukkitScheduler getScheduler() { return server.getScheduler(); }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return server.createInventory(owner, size, title);
    }
}
