// Stand-in server: an inventory of numbered slots, and for players the two hands and the armor.
package standin;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandinInventory implements PlayerInventory {
    private final ItemStack[] slots;
    private ItemStack mainHand, offHand;
    private ItemStack[] armor = new ItemStack[4];

    public StandinInventory(int size) { slots = new ItemStack[size]; }

    public int getSize() { return slots.length; }

    public ItemStack getItem(int index) { return slots[index]; }

    public void setItem(int index, ItemStack item) { slots[index] = item; }

    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            // Each item takes a whole empty slot; Bukkit first tops up matching stacks.
            int free = first(null);
            if (free < 0) left.put(i, items[i]); else slots[free] = items[i];
        }
        return left;
    }

    /** The first slot holding the material, or with null the first empty slot; -1 if none. */
    public int first(Material material) {
        for (int i = 0; i < slots.length; i++) {
            if (material == null ? slots[i] == null : slots[i] != null && slots[i].getType() == material) return i;
        }
        return -1;
    }

    public ItemStack getItemInMainHand() { return mainHand; }

    public void setItemInMainHand(ItemStack item) { mainHand = item; }

    public ItemStack getItemInOffHand() { return offHand; }

    public void setItemInOffHand(ItemStack item) { offHand = item; }

    /** Boots, leggings, chestplate, helmet, as the real order is. */
    public ItemStack[] getArmorContents() { return armor.clone(); }

    public void setArmorContents(ItemStack[] items) { armor = items.clone(); }
}
