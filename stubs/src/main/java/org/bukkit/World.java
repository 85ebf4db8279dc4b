// Stand-in of the Paper API (org.bukkit.World): only the members FightBot calls.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public interface World {
    String getName();

    Block getBlockAt(int x, int y, int z);

    Entity spawnEntity(Location loc, EntityType type);

    boolean createExplosion(Location loc, float power, boolean setFire, boolean breakBlocks, Entity source);
}
