package dev.belnodex.simpleVanish

import dev.belnodex.simpleVanish.commands.VanishCommand
import dev.belnodex.simpleVanish.listeners.HideVanishPlayersListener
import dev.belnodex.simpleVanish.listeners.PlayerInvInspectorListener
import dev.belnodex.simpleVanish.listeners.SilentContainerListener
import dev.belnodex.simpleVanish.utils.ConfigManager
import dev.belnodex.simpleVanish.utils.UpdateChecker
import net.kyori.adventure.text.minimessage.MiniMessage
import org.bukkit.Bukkit
import org.bukkit.plugin.java.JavaPlugin

class Main : JavaPlugin() {

    companion object {
        lateinit var instance: Main
        val miniMessage = MiniMessage.miniMessage()
    }

    override fun onEnable() {
        // Set before anything else is made, since every class reads it when it is built
        instance = this

        // Config first: it names the language file
        val config = ConfigManager.getConfig("config")
        // langFile names the language file, english.yml when the key is absent.
        ConfigManager.getConfig(config.getString("langFile", "english"))
        // Loaded now so data.yml exists from the first start.
        ConfigManager.getConfig("data")

        // One VanishCommand is executor, tab completer and listener, so its action bar tasks are kept in one place.
        // It registers first, so its auto-vanish runs before HideVanishPlayersListener looks at the joining player.
        val vanishCommand = VanishCommand()
        getCommand("vanish")?.setExecutor(vanishCommand)
        getCommand("vanish")?.setTabCompleter(vanishCommand)
        Bukkit.getPluginManager().registerEvents(vanishCommand, this)
        Bukkit.getPluginManager().registerEvents(HideVanishPlayersListener(), this)
        Bukkit.getPluginManager().registerEvents(PlayerInvInspectorListener(), this)
        Bukkit.getPluginManager().registerEvents(SilentContainerListener(), this)

        // Kept last: a failed check returns here, so any step placed after it would be skipped.
        val latest = UpdateChecker.getLatestModrinthRelease("simplevanish") ?: return
        // Any difference is reported, even when the installed version is the newer one.
        if (latest != description.version) {
            logger.info("A new version is available: $latest (this is ${description.version})")
        }
    }
}
