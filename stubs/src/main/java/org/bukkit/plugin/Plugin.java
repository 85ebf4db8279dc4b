// Stand-in of the Paper API (org.bukkit.plugin.Plugin).
package org.bukkit.plugin;

import java.io.File;

public interface Plugin {
    File getDataFolder();

    void onEnable();

    void onDisable();
}
