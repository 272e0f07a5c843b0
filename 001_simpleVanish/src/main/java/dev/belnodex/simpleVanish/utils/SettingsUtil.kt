/*
 * Reads, stores and applies each player's boolean vanish settings. Values are stored per player in
 * the "data" document, with defaults taken from "config". getSetting decides the effective value
 * for every caller. setSetting, toggleSetting and setDefaultSettings write values and save the
 * data document. applySettings and removeSettings push those values onto a vanished player or undo
 * them. sendSettingsMessage shows the settings as clickable chat lines built from the language
 * document.
 */
package dev.belnodex.simpleVanish.utils

import dev.dejvokep.boostedyaml.YamlDocument
import dev.belnodex.simpleVanish.Main
import java.util.UUID
import net.kyori.adventure.text.event.ClickEvent
import net.kyori.adventure.text.event.HoverEvent
import org.bukkit.GameMode
import org.bukkit.WeatherType
import org.bukkit.entity.Player
import org.bukkit.potion.PotionEffect
import org.bukkit.potion.PotionEffectType

object SettingsUtil {

    /**
     * Read once, when this object is first used, so later reassignment of Main.miniMessage is not
     * seen here.
     */
    private val mm = Main.miniMessage
    private val main = Main.instance

    private fun getConfig(): YamlDocument {
        return ConfigManager.getConfig("config")
    }

    private fun getMessages(): YamlDocument {
        // The language document's name comes from the config's langFile value, with "english" as
        // the default. It is looked up on every call rather than cached.
        return ConfigManager.getConfig(getConfig().getString("langFile", "english")!!)
    }

    private fun getData(): YamlDocument {
        return ConfigManager.getConfig("data")
    }

    private fun getPrefix(): String {
        // This fallback is used only when the config has no prefix value.
        return getConfig().getString("prefix") ?: "<#84F3D4><b>SimpleVanish</b> <dark_gray>\u26A1 <gray>"
    }

    /**
     * Each key is used in three places: as the path segment under players.<uuid>, as the path
     * segment under defaultSettings, and as the argument of the toggle command.
     */
    enum class SettingKey(val key: String) {
        AUTO_VANISH("auto-vanish"),
        INVULNERABLE("invulnerable"),
        NIGHTVISION("nightvision-effect"),
        CLEAR_WEATHER("clear-weather"),
        ITEM_PICKUP("item-pickup"),
        ALLOW_FLIGHT("allow-flight"),
        SILENT_CONTAINERS("silent-containers"),
        PLAYER_INV_INSPECTOR("player-inv-inspector");

        private fun getMessages(): YamlDocument {
            return ConfigManager.getConfig(ConfigManager.getConfig("config").getString("langFile", "english")!!)
        }

        fun displayName(): String {
            // Falls back to the raw key, such as "nightvision-effect", when the language file has
            // no name for it.
            return getMessages().getString("other.setting-names.$key") ?: key
        }
    }

    fun getSetting(uuid: UUID, key: SettingKey): Boolean {
        val path = key.key
        // While personalSettings is off, every player gets the config defaults. Values written by
        // setSetting are still stored but are not read.
        return if(!getConfig().getBoolean("personalSettings")) {
            getConfig().getBoolean("defaultSettings.$path")
        }
        else {
            // A missing stored value falls back to the default. For example, if
            // players.<uuid>.invulnerable is absent, defaultSettings.invulnerable is used.
            getData().getBoolean("players.$uuid.$path", getConfig().getBoolean("defaultSettings.$path"))
        }
    }

    fun setSetting(uuid: UUID, key: SettingKey, value: Boolean) {
        getData().set("players.$uuid.${key.key}", value)
        // Every single write saves the data document at once.
        ConfigManager.saveConfig("data")
    }

    fun toggleSetting(uuid: UUID, key: SettingKey) {
        // Negates the effective value. A player still on defaults therefore gets the opposite of
        // the default stored explicitly.
        val currentValue = getSetting(uuid, key)
        setSetting(uuid, key, !currentValue)
    }

    fun setDefaultSettings(uuid: UUID) {
        // Overwrites every key, including values already stored, with the current defaults, then
        // saves once.
        for (it in SettingKey.entries) {
            getData().set("players.$uuid.${it.key}", getConfig().getBoolean("defaultSettings.${it.key}"))
        }
        ConfigManager.saveConfig("data")
    }

    fun applySettings(player: Player) {
        // Players without the "vanished" metadata are left untouched.
        if(!player.hasMetadata("vanished")) return
        // On the first run for a player, defaults are written out so that later reads find
        // explicit values.
        if(!getData().contains("players.${player.uniqueId}")) setDefaultSettings(player.uniqueId)
        SettingKey.entries.forEach {
            val value = getSetting(player.uniqueId, it)
            when(it) {
                SettingKey.AUTO_VANISH -> {

                }
                SettingKey.INVULNERABLE -> {
                    player.isInvulnerable = value
                }
                SettingKey.NIGHTVISION -> {
                    if(value) {
                        // Uses an Int.MAX_VALUE duration at amplifier 0, with ambient, particles
                        // and icon all false.
                        player.addPotionEffect(PotionEffect(
                            PotionEffectType.NIGHT_VISION,
                            Int.MAX_VALUE,
                            0,
                            false,
                            false,
                            false
                        ))
                    } else {
                        // This also removes any night vision the player had from another source.
                        player.removePotionEffect(PotionEffectType.NIGHT_VISION)
                    }
                }
                SettingKey.CLEAR_WEATHER -> {
                    if(value) {
                        player.setPlayerWeather(WeatherType.CLEAR)
                    } else {
                        // Returns the player to the world's own weather.
                        player.resetPlayerWeather()
                    }
                }
                SettingKey.ITEM_PICKUP -> {
                    player.canPickupItems = value
                }
                SettingKey.ALLOW_FLIGHT -> {
                    player.allowFlight = value
                }
                SettingKey.SILENT_CONTAINERS -> {

                }
                SettingKey.PLAYER_INV_INSPECTOR -> {

                }
            }
        }
    }

    /**
     * Sets fixed values rather than restoring earlier ones: invulnerability off, pickup on, night
     * vision and custom weather removed.
     */
    fun removeSettings(player: Player) {
        player.isInvulnerable = false
        player.removePotionEffect(PotionEffectType.NIGHT_VISION)
        player.resetPlayerWeather()
        player.canPickupItems = true
        // Creative and spectator players keep flight.
        if(player.gameMode != GameMode.CREATIVE && player.gameMode != GameMode.SPECTATOR) {
            player.allowFlight = false
        }
    }

    fun sendSettingsMessage(player: Player) {
        val uuid = player.uniqueId
        val prefixLines = getMessages().getStringList("commands.vanish.settings.prefix")
        val suffixLines = getMessages().getStringList("commands.vanish.settings.suffix")

        prefixLines.forEach {
            player.sendMessage(mm.deserialize(it.replace("%prefix%", getPrefix())))
        }

        for (setting in SettingKey.entries) {
            val enabled = getSetting(uuid, setting)
            // Looks up "other.symbol.true" or "other.symbol.false", falling back to a built-in
            // mark when the key is missing.
            val symbol = getMessages().getString("other.symbol.$enabled") ?: if (enabled) "\u2714" else "\u2718"
            val name = setting.displayName()
            // Only the first template of the entries list is used. An empty list makes first()
            // throw.
            val line = getMessages().getStringList("commands.vanish.settings.entries").first()
                .replace("%symbol%", symbol)
                .replace("%setting%", name)

            // Clicking runs "/vanish toggle <key>", for example "/vanish toggle item-pickup". The
            // hover text requires other.symbol.hoverMessage, because !! throws when it is missing.
            val component = mm.deserialize(line)
                .clickEvent(ClickEvent.runCommand("/vanish toggle ${setting.key}"))
                .hoverEvent(HoverEvent.showText(mm.deserialize(getMessages().getString("other.symbol.hoverMessage")!!.replace("%setting%", name))))

            player.sendMessage(component)
        }

        suffixLines.forEach {
            player.sendMessage(mm.deserialize(it.replace("%prefix%", getPrefix())))
        }
    }
}
