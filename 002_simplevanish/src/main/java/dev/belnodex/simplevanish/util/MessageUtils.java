/*
 * Turns '&'-prefixed colour codes into Minecraft chat colour codes.
 */
package dev.belnodex.simplevanish.util;

import org.bukkit.ChatColor;

public class MessageUtils {

    public static String setColercodes(String message){

        return ChatColor.translateAlternateColorCodes('&', message);
    }

}
