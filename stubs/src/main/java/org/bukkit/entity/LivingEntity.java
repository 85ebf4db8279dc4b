// Stand-in of the Paper API (org.bukkit.entity.LivingEntity, with Damageable and Attributable
// folded in): only the members FightBot calls.
package org.bukkit.entity;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

public interface LivingEntity extends Entity, ProjectileSource {
    double getHealth();

    void setHealth(double health);

    void damage(double amount, Entity source);

    AttributeInstance getAttribute(Attribute attribute);

    <T extends Projectile> T launchProjectile(Class<? extends T> projectile, Vector velocity);
}
