// Stand-in of the Paper API (org.bukkit.projectiles.ProjectileSource).
package org.bukkit.projectiles;

public interface ProjectileSource {
}
