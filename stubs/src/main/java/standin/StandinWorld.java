// Stand-in server: the one world, "world", over a ServerLevel, with its plain entities.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class StandinWorld implements World {
    private final StandinServer server;
    private final ServerLevel level = new ServerLevel();
    final List<StandinEntity> entities = new ArrayList<>();

    StandinWorld(StandinServer server) { this.server = server; }

    public ServerLevel getHandle() { return level; }

    public String getName() { return "world"; }

    public Block getBlockAt(int x, int y, int z) {
        return new Block() {
            public Material getType() { return level.getType(x, y, z); }

            public void setType(Material type) { level.setType(x, y, z, type); }
        };
    }

    public Entity spawnEntity(Location loc, EntityType type) {
        StandinEntity e = new StandinEntity(type.name(), loc);
        entities.add(e);
        return e;
    }

    /** Hurts each player within twice the power, less with distance. */
    public boolean createExplosion(Location loc, float power, boolean setFire, boolean breakBlocks, Entity source) {
        for (ServerPlayer p : new ArrayList<>(server.handle.getPlayerList().players)) {
            double d = p.getBukkitEntity().getLocation().distance(loc);
            if (d < 2 * power) p.getBukkitEntity().hurt((1 - d / (2 * power)) * 2 * power, source, DamageCause.ENTITY_EXPLOSION);
        }
        // Always true, and setFire and breakBlocks are ignored, whereas Bukkit can burn and break
        // blocks and returns false when the explosion is cancelled.
        return true;
    }

    void tick() {
        for (StandinEntity e : new ArrayList<>(entities)) {
            if (e instanceof StandinEntity.Pearl) ((StandinEntity.Pearl) e).tick();
            if (e.removed) entities.remove(e);
        }
    }
}
