// Stand-in of the Paper API (org.bukkit.block.Block): only the members FightBot calls.
package org.bukkit.block;

import org.bukkit.Material;

public interface Block {
    Material getType();

    void setType(Material type);
}
