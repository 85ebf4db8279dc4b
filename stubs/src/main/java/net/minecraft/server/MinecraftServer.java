// Stand-in of the server's MinecraftServer: the player list, and the Bukkit server it serves.
package net.minecraft.server;

import net.minecraft.server.players.PlayerList;
import standin.StandinServer;

public class MinecraftServer {
    public final StandinServer bukkit;
    private final PlayerList playerList = new PlayerList(this);

    public MinecraftServer(StandinServer bukkit) { this.bukkit = bukkit; }

    public PlayerList getPlayerList() { return playerList; }
}
