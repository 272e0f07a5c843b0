package dev.belnodex.simplevanish;

import dev.belnodex.simplevanish.commands.SimplevanishCommand;
import dev.belnodex.simplevanish.commands.VanishCommand;
import dev.belnodex.simplevanish.util.ConfigManager;
import dev.belnodex.simplevanish.util.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.java.JavaPlugin;

public final class Main extends JavaPlugin {

    // Main class
    private static Main instance;

    // Config
    private ConfigManager cfgManager;

    // Prefix
    public static String PREFIX = MessageUtils.setColercodes("&8[&eSimpleVanish&8] &7");

    @Override
    public void onEnable() {

        getLogger().info("Plugin is enabling...");

        // Set instance
        instance = this;

        // Config
        cfgManager = new ConfigManager();
        // The config must be loaded before the prefix is read and before either command is built,
        // since both read ConfigManager in their field initialisers.
        cfgManager.setupCongis();

        // Update prefix
        PREFIX = MessageUtils.setColercodes(cfgManager.getConfig().getString("prefix"));

        // Register commands (one shared instance so the action bar tasks are tracked in one place)
        VanishCommand vanishCommand = new VanishCommand();
        getCommand("vanish").setExecutor(vanishCommand);
        getCommand("vanish").setTabCompleter(vanishCommand);


        // Two separate SimplevanishCommand objects are made here; they keep no per-player state,
        // so sharing one is not required.
        getCommand("simplevanish").setExecutor(new SimplevanishCommand());
        getCommand("simplevanish").setTabCompleter(new SimplevanishCommand());

        getLogger().info("Registered commands!");

        // Register listeners, in place of the one that setting up the configs registered
        HandlerList.unregisterAll(this);
        Bukkit.getPluginManager().registerEvents(vanishCommand, this);
        getLogger().info("Registered listeners!");

        getLogger().info("Plugin has been enabled!");
    }

    @Override
    public void onDisable() {
        getLogger().info("Plugin has been disabled!");
    }

    // getInstance
    public static Main getInstance() {
        // Null until onEnable has run; command classes call this while their fields are being set
        // up.
        return instance;
    }

    public ConfigManager getConfigManager() {
        return cfgManager;
    }
}
