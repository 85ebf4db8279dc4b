// Stand-in of the Paper API (org.bukkit.entity.EntityType): the types FightBot spawns.
package org.bukkit.entity;

public enum EntityType {
    END_CRYSTAL
}
