// Stand-in of the Paper API (org.bukkit.inventory.Inventory): only the members FightBot calls.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public interface Inventory {
    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    int first(Material material);
}
