// Stand-in server: its console. Reads lines from standard input until "stop" or the end.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.inventory.ItemStack;

import net.minecraft.server.level.ServerPlayer;

public final class Console {
    private Console() {
    }

    public static void main(String[] args) throws Exception {
        StandinServer server = new StandinServer(new File("run/plugins/FightBot"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) System.out.print(server.run(line));
        server.stop();
        System.out.println("FightBot disabled, server stopped");
        System.exit(0);
    }

    static void dispatch(StandinServer server, String line) {
        String[] w = line.trim().split("\\s+");
        StandinPlayer steve = server.steve;
        try {
            switch (w[0]) {
                case "": return;
                case "tab": {
                    String[] words = line.replaceFirst("^\\s*tab\\s+", "").split(" ", -1);
                    PluginCommand cmd = server.getPluginCommand(words[0].substring(1));
                    if (cmd != null) server.print(String.join(" ", cmd.tabComplete(steve, words[0].substring(1), Arrays.copyOfRange(words, 1, words.length))));
                    return;
                }
                case "tick":
                    for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) server.tick();
                    return;
                case "tp":
                    steve.getHandle().absMoveTo(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]), 0, 0);
                    return;
                case "hit": {
                    StandinPlayer victim = server.player(w[1]);
                    if (victim == null) server.print("no player " + w[1]); else victim.damage(w.length > 2 ? Double.parseDouble(w[2]) : 1, steve);
                    return;
                }
                case "block":
                    steve.blocking = w[1].equals("on");
                    return;
                case "put": {
                    Material type = Material.matchMaterial(w[2]);
                    if (steve.open == null || type == null) server.print("no open inventory or no material " + w[2]);
                    else steve.open.setItem(Integer.parseInt(w[1]), type == Material.AIR ? null : new ItemStack(type, w.length > 3 ? Integer.parseInt(w[3]) : 1));
                    return;
                }
                case "status":
                    for (ServerPlayer p : server.handle.getPlayerList().players) server.print(p.getBukkitEntity().status());
                    return;
                default:
                    boolean asPlayer = w[0].startsWith("/");
                    PluginCommand cmd = server.getPluginCommand(asPlayer ? w[0].substring(1) : w[0]);
                    // The boolean from execute is dropped, and PluginCommand here prints no usage
                    // message on false, as Bukkit does.
                    if (cmd == null) server.print("unknown command " + w[0]);
                    else cmd.execute(asPlayer ? steve : console(server), cmd.getName(), Arrays.copyOfRange(w, 1, w.length));
            }
        } catch (RuntimeException e) {
            server.print("error: " + e);
        }
    }

    private static CommandSender console(StandinServer server) {
        return new CommandSender() {
            public void sendMessage(String message) { server.print(message); }

            public String getName() { return "CONSOLE"; }
        };
    }
}
