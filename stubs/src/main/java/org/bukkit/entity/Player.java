// Stand-in of the Paper API (org.bukkit.entity.Player, with HumanEntity folded in): only the
// members FightBot calls.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends LivingEntity, CommandSender {
    boolean isOnline();

    void kickPlayer(String message);

    PlayerInventory getInventory();

    void openInventory(Inventory inventory);

    boolean isBlocking();
}
