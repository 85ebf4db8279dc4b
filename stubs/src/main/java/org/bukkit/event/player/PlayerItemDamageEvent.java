// Stand-in of the Paper API (org.bukkit.event.player.PlayerItemDamageEvent).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class PlayerItemDamageEvent extends Event implements Cancellable {
    private final Player player;
    private boolean cancelled;

    /**
     * The item and damage arguments are ignored; Bukkit keeps them for getItem and getDamage.
     */
    public PlayerItemDamageEvent(Player player, ItemStack item, int damage) {
        this.player = player;
    }

    public Player getPlayer() { return player; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
