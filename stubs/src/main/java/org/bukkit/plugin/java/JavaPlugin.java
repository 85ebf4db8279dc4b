// Stand-in of the Paper API (org.bukkit.plugin.java.JavaPlugin). The stand-in server fills the
// private fields when it loads the plugin, as the real plugin loader does.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private File dataFolder;
    private Logger logger;

    public final Server getServer() { return server; }

    public final File getDataFolder() { return dataFolder; }

    public Logger getLogger() { return logger; }

    /**
     * Bukkit also returns null for other plugins' commands.
     */
    public PluginCommand getCommand(String name) { return server.getPluginCommand(name); }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
