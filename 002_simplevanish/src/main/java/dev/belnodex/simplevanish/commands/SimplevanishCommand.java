/*
 * Handles the /simplevanish subcommands. "about" prints fields from the plugin description,
 * "reload" asks the config manager to reload, and anything else prints the usage message. Tab
 * completion offers "about", plus "reload" for senders allowed to use it. The fields are read once
 * when the object is built, so it must be created after Main has set its instance and its config
 * manager.
 */
package dev.belnodex.simplevanish.commands;

import dev.belnodex.simplevanish.Main;
import dev.belnodex.simplevanish.util.ConfigManager;
import dev.belnodex.simplevanish.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.Listener;

public final class SimplevanishCommand implements CommandExecutor, TabCompleter, Listener {

    /**
     * This runs during construction. Main.getInstance() must already be set, or the next fields
     * that use main fail.
     */
    private Main main = Main.getInstance();
    /**
     * This copies Main.PREFIX as it is at construction. A later change to the static field does
     * not reach this object.
     */
    private String prefix = Main.PREFIX;

    private ConfigManager cfgManager = main.getConfigManager();
    private final FileConfiguration cfg = cfgManager.getConfig();
    private final FileConfiguration msgs = cfgManager.getMessages();


    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // With no subcommand the usage message is shown. Returning false also lets Bukkit print
        // the usage from plugin.yml.
        if(args.length == 0) {
            sender.sendMessage(prefix + MessageUtils.setColercodes(msgs.getString("simplevanish-usage")));
            return false;
        }

        // The subcommand is lowercased before matching, so "Reload" and "RELOAD" both pick the
        // reload case.
        switch(args[0].toLowerCase()) {

            case "about":
                // The bare prefix lines frame the info block above and below.
                sender.sendMessage(prefix);
                sender.sendMessage(prefix + "§7Name: §e" + main.getDescription().getName());
                sender.sendMessage(prefix + "§7Authors: §e" + main.getDescription().getAuthors());
                sender.sendMessage(prefix + "§7Version: §e" + main.getDescription().getVersion());
                sender.sendMessage(prefix + "§7MC-Version: §e" + main.getDescription().getAPIVersion());
                sender.sendMessage(prefix);

                break;

            case "reload":

                // Only reload is guarded by a permission. Anyone who can run the command may use
                // "about".
                if(!sender.hasPermission("simplevanish.reload")) {
                    sender.sendMessage(prefix + MessageUtils.setColercodes(msgs.getString("no-perms")));
                    return false;
                }

                sender.sendMessage(prefix + MessageUtils.setColercodes(msgs.getString("reload.reloading")));
                cfgManager.reloadConfigs(sender);
                cfgManager.reloadConfigsSilence();

                break;

            default:

                sender.sendMessage(prefix + MessageUtils.setColercodes(msgs.getString("simplevanish-usage")));

        }

        // An unknown subcommand still returns true after printing usage, so Bukkit adds no message
        // of its own.
        return true;
    }


    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {

        List<String> completions = new ArrayList<>();
        List<String> types = new ArrayList<>();

        // Add
        types.add("about");

        // "reload" is offered only to holders of the same permission that onCommand checks.
        if(sender.hasPermission("simplevanish.reload")) {
            types.add("reload");
        }


        if(args.length == 0) {
            final String partial = args[0].toLowerCase();

            for (String str : types){
                if (str.toLowerCase().startsWith(partial)){
                    completions.add(str);
                }
            }
        }
        else if(args.length == 1){
            // This is a case-insensitive prefix match. For example, "RE" yields ["reload"] for a
            // permitted sender and nothing for others, and "" yields every entry in types.
            final String partial = args[0].toLowerCase();

            for (String str : types) {
                if (str.toLowerCase().startsWith(partial)){
                    completions.add(str);
                }
            }
        }

        // With two or more arguments no branch runs, so an empty list is returned.
        return completions;
    }
}
