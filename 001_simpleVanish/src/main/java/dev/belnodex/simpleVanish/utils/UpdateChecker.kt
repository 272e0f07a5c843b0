/*
 * Queries Modrinth's public API for a project's version list and returns the version_number of the
 * first entry. It returns null whenever the request or parsing does not yield one.
 */
package dev.belnodex.simpleVanish.utils

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object UpdateChecker {

    fun getLatestModrinthRelease(projectSlug: String): String? {
        return try {
            val url = URL("https://api.modrinth.com/v2/project/$projectSlug/version")
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.setRequestProperty("User-Agent", "Mozilla/5.0")

            // Any status other than 200 gives null. Network errors, non-JSON bodies and non-array
            // bodies all throw inside the try and also give null.
            if(conn.responseCode == 200) {
                val versions = Json.parseToJsonElement(conn.inputStream.bufferedReader().use { it.readText() }).jsonArray
                // An empty array, or a first element without version_number, yields null.
                versions.firstOrNull()?.jsonObject?.get("version_number")?.jsonPrimitive?.content
            } else null
        } catch(e: Exception) {
            null
        }
    }
}
