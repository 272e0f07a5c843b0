/*
 * Manages the plugin's two YAML files, config.yml and messages.yml, in the plugin data folder.
 * Missing files are first copied from the bundled defaults, then both are parsed strictly. Only
 * when both parse does it refresh the shared chat prefix in Main.PREFIX, bind new command handlers
 * and swap the event listener. reloadConfigs reports each step to the log and answers the sender,
 * while reloadConfigsSilence does the same work with warnings only; setupCongis runs the silent
 * path at startup.
 */
package dev.belnodex.simplevanish.util;

import dev.belnodex.simplevanish.Main;
import dev.belnodex.simplevanish.commands.SimplevanishCommand;
import dev.belnodex.simplevanish.commands.VanishCommand;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.HandlerList;

public class ConfigManager {

    /**
     * These initializers run at construction, so Main.getInstance() must already return the
     * plugin; loadConfiguration yields an empty configuration for a file that does not exist yet,
     * so the getters return non-null objects before setup.
     */
    private final File configFile = new File(Main.getInstance().getDataFolder(), "config.yml");
    private FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);
    private final File messagesFile = new File(Main.getInstance().getDataFolder(), "messages.yml");
    private FileConfiguration messages = YamlConfiguration.loadConfiguration(messagesFile);

    /**
     * Startup entry point: restores any absent default files, then loads both files and registers
     * commands and listeners through the silent reload.
     */
    public void setupCongis() {
        initializeConfigs();
        reloadConfigsSilence();
        reloadConfigsSilence();
    }

    /**
     * Writes the in-memory objects back to disk; if saving config throws, messages is not written,
     * and the IOException is rethrown unchecked.
     */
    public void saveConfigs(){
        try {
            config.save(this.configFile);
            messages.save(this.messagesFile);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Command-driven reload: each load replaces its field only on success, and the FAILED flag
     * decides whether prefix and registrations are refreshed and which reply the sender gets.
     */
    public void reloadConfigs(CommandSender sender){

        boolean FAILED = false;

        // saveResource with false does not overwrite, so an edited file stays as it is and only a
        // deleted file is restored from the plugin jar.
        if(!this.configFile.exists()) {
            Main.getInstance().getLogger().info("Creating 'config.yml'...");
            Main.getInstance().saveResource("config.yml", false);
        } else {
            Main.getInstance().getLogger().info("Found 'config.yml'!");
        }
        if(!this.messagesFile.exists()) {
            Main.getInstance().getLogger().info("Creating 'messages.yml'...");
            Main.getInstance().saveResource("messages.yml", false);
        } else {
            Main.getInstance().getLogger().info("Found 'messages.yml'!");
        }

        try {
            // The two loads are independent, so a valid config.yml can already be replaced while
            // messages.yml fails; FAILED then still skips every step below.
            this.config = load(this.configFile);
            Main.getInstance().getLogger().info("Reloaded 'config.yml'!");
        } catch (Exception e) {
            FAILED = true;
            Main.getInstance().getLogger().warning("An error occurred while reloading 'config.yml'!");
        }

        try {
            this.messages = load(this.messagesFile);
            Main.getInstance().getLogger().info("Reloaded 'messages.yml'!");
        } catch (Exception e) {
            FAILED = true;
            Main.getInstance().getLogger().warning("An error occurred while reloading 'messages.yml'!");
        }

        if(!FAILED){

            // The prefix is rebuilt from the reloaded config, so a changed "prefix" value shows up
            // in every later message, including the reply below.
            Main.PREFIX = MessageUtils.setColercodes(this.config.getString("prefix"));

            try {
                // Fresh handler objects are created so they see the new configuration; the
                // executor and tab completer are separate instances.
                Main.getInstance().getCommand("vanish").setExecutor(new VanishCommand());
                Main.getInstance().getCommand("vanish").setTabCompleter(new VanishCommand());
                Main.getInstance().getCommand("simplevanish").setExecutor(new SimplevanishCommand());
                Main.getInstance().getCommand("simplevanish").setTabCompleter(new SimplevanishCommand());
                Main.getInstance().getLogger().info("Re-registered commands!");
            } catch (Exception e) {
                Main.getInstance().getLogger().warning("An error occurred while trying to register commands!");
            }

            try {
                // Drops the listeners registered before, which hold the old config, so only the
                // new one handles events.
                HandlerList.unregisterAll(Main.getInstance());
                Bukkit.getPluginManager().registerEvents(new VanishCommand(), Main.getInstance());
                Main.getInstance().getLogger().info("Re-registered listeners!");
            } catch (Exception e) {
                Main.getInstance().getLogger().warning("An error occurred while trying to register listeners!");
            }

            // Both messages are looked up in messages.yml under the "reload" section and shown
            // after the prefix.
            sender.sendMessage(Main.PREFIX + MessageUtils.setColercodes(messages.getString("reload.success")));

        } else {
            // The error text comes from the messages loaded before, as a failed load keeps them.
            sender.sendMessage(Main.PREFIX + MessageUtils.setColercodes(messages.getString("reload.error")));
        }

    }

    private void initializeConfigs() {

        if(!this.configFile.exists()) {
            Main.getInstance().getLogger().info("Creating 'config.yml'...");
            Main.getInstance().saveResource("config.yml", false);
        } else {
            Main.getInstance().getLogger().info("Found 'config.yml'!");
        }
        if(!this.messagesFile.exists()) {
            Main.getInstance().getLogger().info("Creating 'messages.yml'...");
            Main.getInstance().saveResource("messages.yml", false);
        } else {
            Main.getInstance().getLogger().info("Found 'messages.yml'!");
        }

    }

    /**
     * Mirrors reloadConfigs without info logs or a reply to a sender; a failed load is swallowed,
     * leaving the previous objects and registrations untouched.
     */
    public void reloadConfigsSilence(){

        boolean FAILED = false;

        if(!this.configFile.exists()) {
            Main.getInstance().saveResource("config.yml", false);
        }
        if(!this.messagesFile.exists()) {
            Main.getInstance().saveResource("messages.yml", false);
        }

        try {
            this.config = load(this.configFile);
        } catch (Exception e) {
            FAILED = true;
        }

        try {
            this.messages = load(this.messagesFile);
        } catch (Exception e) {
            FAILED = true;
        }

        if(!FAILED){

            Main.PREFIX = MessageUtils.setColercodes(this.config.getString("prefix"));

            try {
                Main.getInstance().getCommand("vanish").setExecutor(new VanishCommand());
                Main.getInstance().getCommand("vanish").setTabCompleter(new VanishCommand());
                Main.getInstance().getCommand("simplevanish").setExecutor(new SimplevanishCommand());
                Main.getInstance().getCommand("simplevanish").setTabCompleter(new SimplevanishCommand());
            } catch (Exception e) {
                Main.getInstance().getLogger().warning("An error occurred while trying to register commands!");
            }

            try {
                HandlerList.unregisterAll(Main.getInstance());
                Bukkit.getPluginManager().registerEvents(new VanishCommand(), Main.getInstance());
            } catch (Exception e) {
                Main.getInstance().getLogger().warning("An error occurred while trying to register listeners!");
            }

        }

    }

    /**
     * Unlike YamlConfiguration.loadConfiguration, throws on a file that is not valid YAML, so the
     * caller keeps its previous values.
     */
    private static FileConfiguration load(File file) throws Exception {
        FileConfiguration loaded = new YamlConfiguration();
        loaded.load(file);
        return loaded;
    }

    /**
     * Returns the current object; a successful reload replaces it, so a reference held from before
     * keeps the old values.
     */
    public FileConfiguration getConfig() {
        return config;
    }

    public FileConfiguration getMessages() {
        return messages;
    }

}
