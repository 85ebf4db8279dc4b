// Stand-in of the Paper API (org.bukkit.command.CommandSender): only the members FightBot calls.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();
}
