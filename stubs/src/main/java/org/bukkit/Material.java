// Stand-in of the Paper API (org.bukkit.Material): the materials FightBot and the stand-in use.
package org.bukkit;

public enum Material {
    AIR, GRASS_BLOCK(true, 0), OBSIDIAN(true, 0), COBWEB, WATER,
    IRON_SWORD(false, 250), DIAMOND_SWORD(false, 1561), DIAMOND_AXE(false, 1561), MACE(false, 500),
    GOLDEN_APPLE, ENDER_PEARL, WATER_BUCKET, BUCKET, WIND_CHARGE, ELYTRA(false, 432),
    TOTEM_OF_UNDYING, SPLASH_POTION, EXPERIENCE_BOTTLE, END_CRYSTAL,
    IRON_HELMET(false, 165), IRON_CHESTPLATE(false, 240), IRON_LEGGINGS(false, 225), IRON_BOOTS(false, 195);

    private final boolean solid;
    private final short maxDurability;

    Material() {
        this(false, 0);
    }

    Material(boolean solid, int maxDurability) {
        this.solid = solid;
        this.maxDurability = (short) maxDurability;
    }

    public boolean isSolid() { return solid; }

    public short getMaxDurability() { return maxDurability; }

    /**
     * Unlike Bukkit, this strips no "minecraft:" prefix and keeps spaces, so such names give null.
     */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
