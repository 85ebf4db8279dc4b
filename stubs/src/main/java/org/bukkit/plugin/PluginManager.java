// Stand-in of the Paper API (org.bukkit.plugin.PluginManager): only the members FightBot calls.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
    void registerEvents(Listener listener, Plugin plugin);
}
