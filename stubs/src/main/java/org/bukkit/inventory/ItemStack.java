// Stand-in of the Paper API (org.bukkit.inventory.ItemStack): type, amount and durability.
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack {
    private Material type;
    private int amount;
    private short durability;

    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

    public Material getType() { return type; }

    public int getAmount() { return amount; }

    public void setAmount(int amount) { this.amount = amount; }

    /** Damage taken so far; the real API keeps it in the item meta and still offers this. */
    public short getDurability() { return durability; }

    public void setDurability(short durability) { this.durability = durability; }
}
