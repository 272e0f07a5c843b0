// Stand-in for the Minecraft server API (Bukkit/Spigot/Paper): only what this project calls.
package org.bukkit.command;

/** A command from plugin.yml with its executor and tab completer. */
public class Command {

    private final String name;
    private final String usage;
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public Command(String name, String usage) {
        this.name = name;
        this.usage = usage;
    }

    public String getName() {
        return name;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    public TabCompleter getTabCompleter() {
        return tabCompleter;
    }

    /** Runs the executor; when it returns false, the usage from plugin.yml is sent, as a server does. */
    public void execute(CommandSender sender, String label, String[] args) {
        if (!executor.onCommand(sender, this, label, args) && usage != null) {
            for (String line : usage.replace("<command>", label).split("\n")) sender.sendMessage(line);
        }
    }
}
