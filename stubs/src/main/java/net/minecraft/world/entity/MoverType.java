// Stand-in of the server's MoverType.
package net.minecraft.world.entity;

public enum MoverType {
    SELF
}
