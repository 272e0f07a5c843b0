package dev.belnodex.simpleVanish.utils

import dev.belnodex.simpleVanish.Main
import dev.dejvokep.boostedyaml.YamlDocument
import java.io.File

object ConfigManager {

    /**
     * Keyed by name without .yml; each file is loaded once and then shared.
     */
    private val configs = mutableMapOf<String, YamlDocument>()

    /**
     * Loads "<name>.yml" from the data folder on first use, creating it from the default bundled in the jar; keys
     * missing from the file read the bundled default.
     */
    fun getConfig(name: String): YamlDocument = configs.getOrPut(name) {
        YamlDocument.create(File(Main.instance.dataFolder, "$name.yml"), Main.instance.getResource("$name.yml"))
    }

    fun saveConfig(name: String) {
        // Saving a name not yet loaded loads it first.
        getConfig(name).save()
    }
}
