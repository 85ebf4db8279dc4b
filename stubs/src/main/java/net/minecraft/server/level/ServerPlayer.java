// Stand-in of the server's ServerPlayer: position, rotation and motion with plain physics
// (gravity, ground at the level's solid blocks, cobwebs slow, water holds up), attacks, item use.
package net.minecraft.server.level;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;
import standin.StandinPlayer;

public class ServerPlayer {
    public final MinecraftServer server;
    public final ServerLevel level;
    private final GameProfile profile;
    public Connection connection;
    public double x, y, z;
    public float yRot, xRot, yHeadRot, yRotO, xRotO, yHeadRotO;
    public Vec3 deltaMovement = new Vec3(0, 0, 0);
    public boolean onGround, removed;
    public InteractionHand usingHand;
    public int invulnerableTime = 20, spawnInvulnerableTime = 60, hurtTime, takeXpDelay;
    private StandinPlayer bukkit;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        this.server = server; this.level = level; this.profile = profile;
    }

    public GameProfile getGameProfile() { return profile; }

    public StandinPlayer getBukkitEntity() {
        if (bukkit == null) bukkit = new StandinPlayer(server.bukkit, this);
        return bukkit;
    }

    public void absMoveTo(double x, double y, double z, float yRot, float xRot) {
        this.x = x; this.y = y; this.z = z; this.yRot = yRot; this.xRot = xRot;
    }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public void setXRot(float xRot) { this.xRot = xRot; }

    public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }

    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }

    /** One tick: the motion moves the player, then gravity and drag change it. */
    public void doTick() {
        move(MoverType.SELF, deltaMovement);
        boolean water = level.at(x, y, z) == Material.WATER;
        double vy = onGround ? 0 : water ? (deltaMovement.y - 0.02) * 0.8 : (deltaMovement.y - 0.08) * 0.98;
        deltaMovement = new Vec3(deltaMovement.x * 0.6, vy, deltaMovement.z * 0.6);
    }

    /** Moves with collision: a solid block at the feet stops the horizontal step, one below lands. */
    public void move(MoverType type, Vec3 step) {
        // Cobwebs scale all three axes by 0.25 here; vanilla slows vertical motion to 0.05.
        double f = level.at(x, y, z) == Material.COBWEB ? 0.25 : 1;
        double nx = x + step.x * f, nz = z + step.z * f, ny = y + step.y * f;
        if (level.at(nx, y, nz).isSolid()) {
            nx = x;
            nz = z;
        }
        onGround = step.y <= 0 && level.at(nx, ny - 0.001, nz).isSolid();
        if (onGround) ny = Math.floor(ny - 0.001) + 1;
        x = nx; y = ny; z = nz;
    }

    public void jumpFromGround() {
        deltaMovement = new Vec3(deltaMovement.x, 0.42, deltaMovement.z);
        onGround = false;
    }

    /** A hit for the attack damage attribute; one made while falling is a critical hit. */
    public void attack(ServerPlayer target) {
        double damage = getBukkitEntity().getAttribute(Attribute.ATTACK_DAMAGE).getValue();
        // Any falling hit crits here, unlike vanilla, which also checks attack charge, sprinting
        // and water.
        if (!onGround && deltaMovement.y < 0) damage *= 1.5;
        target.getBukkitEntity().damage(damage, getBukkitEntity());
    }

    public void startUsingItem(InteractionHand hand) { usingHand = hand; }

    public void stopUsingItem() { usingHand = null; }

    public void discard() { removed = true; }
}
