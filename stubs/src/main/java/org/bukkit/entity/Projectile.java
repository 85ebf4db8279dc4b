// Stand-in of the Paper API (org.bukkit.entity.Projectile).
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public interface Projectile extends Entity {
    ProjectileSource getShooter();
}
