// Stand-in of the Paper API (org.bukkit.Server): only the members FightBot calls.
package org.bukkit;

import java.util.UUID;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    Player getPlayer(UUID id);

    Player getPlayerExact(String name);

    OfflinePlayer getOfflinePlayer(String name);

    BukkitScheduler getScheduler();

    PluginManager getPluginManager();

    PluginCommand getPluginCommand(String name);

    Inventory createInventory(InventoryHolder owner, int size, String title);
}
