// Stand-in of the server's PacketFlow.
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND, CLIENTBOUND
}
