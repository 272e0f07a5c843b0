// Stand-in for the Minecraft server API (Bukkit/Spigot/Paper): only what this project calls.
package com.destroystokyo.paper.event.server;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.bukkit.event.Event;

/**
 * Unlike Paper's event, this stub does not implement Cancellable.
 */
public class PaperServerListPingEvent extends Event {

    private final List<ListedPlayerInfo> listedPlayers = new ArrayList<>();
    private int numPlayers;
    private int maxPlayers;

    public record ListedPlayerInfo(String name, UUID id) {
    }

    public PaperServerListPingEvent(int numPlayers, int maxPlayers) {
        this.numPlayers = numPlayers;
        this.maxPlayers = maxPlayers;
    }

    public List<ListedPlayerInfo> getListedPlayers() {
        return listedPlayers;
    }

    public int getNumPlayers() {
        return numPlayers;
    }

    public void setNumPlayers(int numPlayers) {
        this.numPlayers = numPlayers;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public void setMaxPlayers(int maxPlayers) {
        this.maxPlayers = maxPlayers;
    }
}
