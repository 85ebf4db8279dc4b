// Stand-in of the Paper API (org.bukkit.command.Command): only the members FightBot calls.
package org.bukkit.command;

public abstract class Command {
    private final String name;

    protected Command(String name) { this.name = name; }

    public String getName() { return name; }
}
