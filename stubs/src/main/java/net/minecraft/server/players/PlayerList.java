// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.server.players;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public List<ServerPlayer> getPlayers() { return players; }

    public void broadcastSystemMessage(Component message) {
        for (ServerPlayer player : players) player.sendSystemMessage(message);
    }
}
