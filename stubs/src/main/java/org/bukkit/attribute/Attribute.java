// Stand-in of the Paper API (org.bukkit.attribute.Attribute): the attributes FightBot sets.
package org.bukkit.attribute;

public enum Attribute {
    MAX_HEALTH, ATTACK_DAMAGE
}
