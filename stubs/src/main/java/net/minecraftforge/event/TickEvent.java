// Stand-in for the game (Forge): only what the mod calls.
package net.minecraftforge.event;

import net.minecraft.server.MinecraftServer;

public interface TickEvent {
    interface ServerTickEvent extends TickEvent {
        MinecraftServer getServer();

        record Pre(MinecraftServer getServer) implements ServerTickEvent {
        }

        record Post(MinecraftServer getServer) implements ServerTickEvent {
        }
    }

    interface ClientTickEvent extends TickEvent {
        record Pre() implements ClientTickEvent {
        }

        record Post() implements ClientTickEvent {
        }
    }
}
