// Stand-in of the Paper API (org.bukkit.attribute.AttributeInstance): a base value with no
// modifiers.
package org.bukkit.attribute;

public class AttributeInstance {
    private double base;

    public AttributeInstance(double base) { this.base = base; }

    public void setBaseValue(double value) { base = value; }

    /**
     * Base only; the real one adds modifiers.
     */
    public double getValue() { return base; }
}
