// Stand-in of the server's PlayerList: who is online.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.player.PlayerQuitEvent;

import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    public final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    /**
     * Unlike the server, this fires no PlayerJoinEvent and sends nothing; it only lists the
     * player.
     */
    public void placeNewPlayer(Connection connection, ServerPlayer player) {
        player.connection = connection;
        players.add(player);
    }

    public void remove(ServerPlayer player) {
        if (players.remove(player)) server.bukkit.callEvent(new PlayerQuitEvent(player.getBukkitEntity()));
    }
}
