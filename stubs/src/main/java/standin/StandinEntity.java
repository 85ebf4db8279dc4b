// Stand-in server: a plain entity (an end crystal, or a thrown ender pearl) at a position.
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Entity;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

import net.minecraft.server.level.ServerPlayer;

public class StandinEntity implements Entity {
    private final UUID id = UUID.randomUUID();
    private final String name;
    Location location;
    Vector velocity = new Vector(0, 0, 0);
    boolean removed;

    StandinEntity(String name, Location location) {
        this.name = name;
        this.location = location.clone();
    }

    public UUID getUniqueId() { return id; }
    public String getName() { return name; }
    public Location getLocation() { return location.clone(); }
    /**
     * Returns the live vector, so changing it changes this entity's flight, where Bukkit hands out
     * a copy.
     */
    public Vector getVelocity() { return velocity; }
    public boolean isOnGround() { return location.clone().add(0, -0.01, 0).getBlock().getType().isSolid(); }
    public boolean isValid() { return !removed; }
    public boolean isDead() { return removed; }
    public void remove() { removed = true; }

    /** A thrown pearl: it flies with gravity and, where it lands, moves its thrower and hurts it. */
    static final class Pearl extends StandinEntity implements EnderPearl {
        private final StandinPlayer shooter;

        Pearl(StandinPlayer shooter, Vector velocity) {
            super("Ender Pearl", shooter.getLocation().add(0, 1.5, 0));
            this.shooter = shooter;
            this.velocity = velocity;
        }

        public ProjectileSource getShooter() { return shooter; }

        void tick() {
            location.add(velocity.getX(), velocity.getY(), velocity.getZ());
            velocity = new Vector(velocity.getX() * 0.99, velocity.getY() * 0.99 - 0.03, velocity.getZ() * 0.99);
            if (!location.getBlock().getType().isSolid()) return;
            remove();
            ServerPlayer h = shooter.getHandle();
            // Moves the thrower onto the block it hit without a teleport event, which Bukkit fires
            // for a landing pearl.
            h.absMoveTo(location.getX(), location.getBlockY() + 1, location.getZ(), h.yRot, h.xRot);
            shooter.damage(5, this);
        }
    }
}
