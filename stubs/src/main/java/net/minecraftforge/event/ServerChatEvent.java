// Stand-in for the game (Forge): only what the mod calls.
package net.minecraftforge.event;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public record ServerChatEvent(ServerPlayer getPlayer, String getRawText, Component getMessage) {
}
