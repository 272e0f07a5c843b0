// Stand-in for the Minecraft server API (Bukkit/Spigot/Paper): only what this project calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerGameModeChangeEvent extends PlayerEvent {

    public PlayerGameModeChangeEvent(Player player) {
        super(player);
    }
}
