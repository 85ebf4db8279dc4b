// Stand-in of the Paper API (org.bukkit.OfflinePlayer): only the members FightBot calls.
package org.bukkit;

public interface OfflinePlayer {
    boolean hasPlayedBefore();
}
