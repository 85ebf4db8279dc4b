// Stand-in of the Paper API (org.bukkit.command.PluginCommand): a declared command that hands on
// to its executor and tab completer.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter completer;

    protected PluginCommand(String name, Plugin owner) {
        super(name);
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // Bukkit would offer player names where this gives none.
        return completer == null ? List.of() : completer.onTabComplete(sender, this, alias, args);
    }
}
