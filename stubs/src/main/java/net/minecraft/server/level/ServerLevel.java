// Stand-in of the server's ServerLevel: a flat world whose ground is the blocks below y=64, and the
// blocks set on top of it.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;

public class ServerLevel {
    private final Map<List<Integer>, Material> blocks = new HashMap<>();

    public Material getType(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), y < 64 ? Material.GRASS_BLOCK : Material.AIR);
    }

    public void setType(int x, int y, int z, Material type) { blocks.put(List.of(x, y, z), type); }

    public Material at(double x, double y, double z) {
        return getType((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
}
