/*
 * Routes each /fightbot subcommand to the shared FightBotManager and sends its result back to the
 * sender as a chat line. It also builds tab completions from the manager's live bots, skin names
 * and fixed words. The spawn and gui subcommands are refused for senders that are not players
 * before any dispatch. It reads manager.bots directly, keyed by lower-cased name, to list bots and
 * look them up.
 */
package com.example.fightbot;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

/** /fightbot: spawn, remove, list, gui, reload and debug, with tab completion. */
final class FightBotCommand implements TabExecutor {
    /**
     * The order here is the order in which tab completion offers the first word.
     */
    private static final List<String> SUBCOMMANDS = List.of("spawn", "remove", "list", "gui", "reload", "debug");

    private final FightBotManager manager;

    FightBotCommand(FightBotManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments sub is "", which reaches the usage message.
        String sub = args.length > 0 ? args[0].toLowerCase() : "";
        // This check runs before the switch, so the (Player) casts in the spawn and gui cases
        // cannot fail.
        if ((sub.equals("spawn") || sub.equals("gui")) && !(sender instanceof Player)) {
            sender.sendMessage("only a player can " + (sub.equals("gui") ? "open a bot's kit" : "spawn a bot - it fights whoever spawns it"));
            return true;
        }
        // spawn, remove and gui without a name get the usage.
        switch (args.length > 1 || !sub.matches("spawn|remove|gui") ? sub : "") {
            case "spawn":
                sender.sendMessage(manager.spawn((Player) sender, args[1], args.length > 2 ? args[2] : null));
                return true;
            case "remove":
                if (args[1].equalsIgnoreCase("all")) {
                    // The count is read before removeAll, which empties the map.
                    int n = manager.bots.size();
                    manager.removeAll();
                    sender.sendMessage("removed " + n + " bot(s)");
                } else {
                    sender.sendMessage(manager.remove(args[1]) ? "removed " + args[1] : "no bot named " + args[1]);
                }
                return true;
            case "list":
                if (manager.bots.isEmpty()) sender.sendMessage("no bots");
                for (BotRecord rec : manager.bots.values()) {
                    // target also drops dead and offline players from the record as a side effect
                    // of listing.
                    Player target = manager.target(rec);
                    sender.sendMessage(String.format("%s - %.1f health - target %s", rec.name, rec.body.getHealth(),
                            target == null ? "none" : target.getName()));
                }
                return true;
            case "gui":
                // Keys are lower-cased, so the name matches in any case.
                BotRecord rec = manager.bots.get(args[1].toLowerCase());
                if (rec == null) {
                    sender.sendMessage("no bot named " + args[1]);
                } else {
                    ((Player) sender).openInventory(rec.gui);
                    sender.sendMessage("opened " + rec.name + "'s kit");
                }
                return true;
            case "reload":
                sender.sendMessage(manager.reload());
                return true;
            case "debug":
                // With no argument the state toggles; any word other than "on" turns debug off.
                boolean on = args.length > 1 ? args[1].equalsIgnoreCase("on") : !manager.debug.isEnabled();
                manager.debug.setEnabled(on);
                File file = manager.debug.currentFile();
                sender.sendMessage("debug " + (manager.debug.isEnabled() ? "on" : "off") + " - "
                        + (file == null ? "no file" : "debug/" + file.getName()) + ", " + manager.debug.lineCount() + " line(s)");
                return true;
            default:
                sender.sendMessage("usage: /" + label + " spawn <name|--random> [skin] | remove <name|all> | list"
                        + " | gui <name> | reload | debug [on|off]");
                return true;
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        List<String> options = new ArrayList<>();
        String sub = args[0].toLowerCase();
        if (args.length == 1) {
            options.addAll(SUBCOMMANDS);
        } else if (args.length == 2 && (sub.equals("remove") || sub.equals("gui"))) {
            for (BotRecord rec : manager.bots.values()) options.add(rec.name);
            if (sub.equals("remove")) options.add("all");
        } else if (args.length == 2 && sub.equals("spawn")) {
            options.add("--random");
        } else if (args.length == 3 && sub.equals("spawn")) {
            options.addAll(manager.skinNames());
        } else if (args.length == 2 && sub.equals("debug")) {
            options.addAll(List.of("on", "off"));
        }
        // Only options that start with the last typed word, in any case, are kept; for example
        // "re" keeps remove and reload.
        String typed = args[args.length - 1].toLowerCase();
        options.removeIf(o -> !o.toLowerCase().startsWith(typed));
        return options;
    }
}
