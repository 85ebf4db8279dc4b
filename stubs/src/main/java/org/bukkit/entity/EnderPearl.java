// Stand-in of the Paper API (org.bukkit.entity.EnderPearl).
package org.bukkit.entity;

public interface EnderPearl extends Projectile {
}
