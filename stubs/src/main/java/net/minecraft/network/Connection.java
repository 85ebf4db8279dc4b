// Stand-in of the server's Connection: a player's network link, here with no socket behind it.
package net.minecraft.network;

import java.net.SocketAddress;

import net.minecraft.network.protocol.PacketFlow;

public class Connection {
    private final PacketFlow receiving;
    private SocketAddress address;

    public Connection(PacketFlow receiving) { this.receiving = receiving; }
}
