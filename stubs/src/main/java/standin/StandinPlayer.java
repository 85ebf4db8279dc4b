// Stand-in server: the Bukkit view of a ServerPlayer, with the damage rules: a raised shield
// stops hits but an axe's, armor wears and breaks, a held totem saves from death.
package standin;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

import net.minecraft.server.level.ServerPlayer;

public class StandinPlayer implements Player {
    private final StandinServer server;
    private final ServerPlayer handle;
    private final StandinInventory inventory = new StandinInventory(36);
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private double health = 20;
    private boolean dead;
    boolean blocking;
    Inventory open;

    public StandinPlayer(StandinServer server, ServerPlayer handle) {
        this.server = server;
        this.handle = handle;
        attributes.put(Attribute.MAX_HEALTH, new AttributeInstance(20));
        attributes.put(Attribute.ATTACK_DAMAGE, new AttributeInstance(1));
    }

    public ServerPlayer getHandle() { return handle; }

    public UUID getUniqueId() { return handle.getGameProfile().getId(); }
    public String getName() { return handle.getGameProfile().getName(); }
    public Location getLocation() { return new Location(server.world, handle.x, handle.y, handle.z, handle.yRot, handle.xRot); }
    public Vector getVelocity() { return new Vector(handle.deltaMovement.x, handle.deltaMovement.y, handle.deltaMovement.z); }
    public boolean isOnGround() { return handle.onGround; }
    public boolean isValid() { return !handle.removed && !dead; }
    public boolean isDead() { return dead; }
    public void remove() { handle.discard(); }
    public boolean isOnline() { return server.handle.getPlayerList().players.contains(handle); }
    /**
     * Only drops the player from the list: the message is ignored and no kick or quit event is
     * fired, unlike Bukkit.
     */
    public void kickPlayer(String message) { server.handle.getPlayerList().remove(handle); }
    public void sendMessage(String message) { server.print("[" + getName() + "] " + message); }
    public StandinInventory getInventory() { return inventory; }
    /** Opens the inventory and prints what it holds, slot by slot, as the client would show it. */
    public void openInventory(Inventory inv) {
        open = inv;
        StringBuilder shown = new StringBuilder(getName() + " sees:");
        for (int i = 0; i < inv.getSize(); i++) {
            if (inv.getItem(i) != null) shown.append(' ').append(i).append('=').append(inv.getItem(i).getType()).append('x').append(inv.getItem(i).getAmount());
        }
        server.print(shown.toString());
    }
    public boolean isBlocking() { return blocking; }
    public AttributeInstance getAttribute(Attribute attribute) { return attributes.get(attribute); }
    public double getHealth() { return health; }

    public void setHealth(double health) {
        if (health < 0 || health > getAttribute(Attribute.MAX_HEALTH).getValue()) throw new IllegalArgumentException("health " + health);
        this.health = health;
    }

    public <T extends Projectile> T launchProjectile(Class<? extends T> type, Vector velocity) {
        if (type != EnderPearl.class) throw new UnsupportedOperationException("the stand-in throws pearls only");
        StandinEntity.Pearl pearl = new StandinEntity.Pearl(this, velocity);
        server.world.entities.add(pearl);
        return type.cast(pearl);
    }

    public void damage(double amount, Entity source) {
        hurt(amount, source, source instanceof EnderPearl ? DamageCause.FALL : DamageCause.ENTITY_ATTACK);
    }

    void hurt(double amount, Entity source, DamageCause cause) {
        if (dead) return;
        // Any player melee hit is stopped whatever its direction, and no damage event is fired for
        // it, where Bukkit fires one with a blocking modifier.
        if (blocking && cause == DamageCause.ENTITY_ATTACK && source instanceof Player) {
            ItemStack weapon = ((Player) source).getInventory().getItemInMainHand();
            if (weapon == null || !weapon.getType().name().endsWith("_AXE")) return;
            blocking = false;
            server.print(getName() + "'s shield was disabled by an axe");
        }
        EntityDamageEvent event = source == null ? new EntityDamageEvent(this, cause, amount)
                : new EntityDamageByEntityEvent(source, this, cause, amount);
        server.callEvent(event);
        if (event.isCancelled()) return;
        wearArmor();
        // Armor reduces nothing here; the event's damage comes off health in full.
        health -= event.getDamage();
        if (health > 0) return;
        // Only a held totem fires the resurrect event here, whereas Bukkit fires it on every
        // death, already cancelled when no totem is held.
        for (boolean off : new boolean[] { false, true }) {
            ItemStack held = off ? inventory.getItemInOffHand() : inventory.getItemInMainHand();
            if (held == null || held.getType() != Material.TOTEM_OF_UNDYING) continue;
            EntityResurrectEvent resurrect = new EntityResurrectEvent(this);
            server.callEvent(resurrect);
            if (resurrect.isCancelled()) break;
            if (off) inventory.setItemInOffHand(null); else inventory.setItemInMainHand(null);
            health = 1;
            return;
        }
        health = 0;
        dead = true;
        server.callEvent(new PlayerDeathEvent(this));
        // Unlike a real server, steve respawns at once at 0,64,0 with full health.
        if (this == server.steve) {
            dead = false;
            health = getAttribute(Attribute.MAX_HEALTH).getValue();
            handle.absMoveTo(0, 64, 0, 0, 0);
        }
    }

    /** Each worn piece takes one point of wear unless the event is cancelled; a worn-out one breaks. */
    private void wearArmor() {
        ItemStack[] armor = inventory.getArmorContents();
        List<ItemStack> broken = new ArrayList<>();
        for (int i = 0; i < armor.length; i++) {
            if (armor[i] == null) continue;
            PlayerItemDamageEvent event = new PlayerItemDamageEvent(this, armor[i], 1);
            server.callEvent(event);
            if (event.isCancelled()) continue;
            // One point per hit whatever the amount, where the game wears armor by a quarter of
            // the damage, at least one point.
            armor[i].setDurability((short) (armor[i].getDurability() + 1));
            if (armor[i].getDurability() < armor[i].getType().getMaxDurability()) continue;
            broken.add(armor[i]);
            armor[i] = null;
        }
        inventory.setArmorContents(armor);
        for (ItemStack piece : broken) server.callEvent(new PlayerItemBreakEvent(this, piece));
    }

    String status() {
        Location l = getLocation();
        ItemStack held = inventory.getItemInMainHand();
        return String.format("%s at %.1f,%.1f,%.1f health %.1f holding %s", getName(), l.getX(), l.getY(), l.getZ(),
                health, held == null ? "nothing" : held.getType());
    }
}
