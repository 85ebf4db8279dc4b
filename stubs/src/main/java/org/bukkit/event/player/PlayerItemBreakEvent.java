// Stand-in of the Paper API (org.bukkit.event.player.PlayerItemBreakEvent).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class PlayerItemBreakEvent extends Event {
    private final Player player;
    private final ItemStack item;

    public PlayerItemBreakEvent(Player player, ItemStack item) { this.player = player; this.item = item; }

    public Player getPlayer() { return player; }

    public ItemStack getBrokenItem() { return item; }
}
