// Stand-in for the game (Forge): only what the mod calls.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public record ServerStartingEvent(MinecraftServer getServer) {
}
