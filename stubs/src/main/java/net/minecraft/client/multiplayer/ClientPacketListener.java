// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final ServerPlayer player;

    public ClientPacketListener(ServerPlayer player) {
        this.player = player;
    }

    /**
     * Hands the chat straight to the server thread instead of sending a chat packet.
     */
    public void sendChat(String message) {
        MinecraftServer server = player.getServer();
        server.execute(() -> server.handleChat(player, message));
    }

    public void sendCommand(String command) {
        MinecraftServer server = player.getServer();
        server.execute(() -> server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command));
    }
}
