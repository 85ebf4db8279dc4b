// Stand-in of the Paper API (org.bukkit.entity.Entity): only the members FightBot calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public interface Entity {
    UUID getUniqueId();

    String getName();

    Location getLocation();

    Vector getVelocity();

    boolean isOnGround();

    boolean isValid();

    boolean isDead();

    void remove();
}
