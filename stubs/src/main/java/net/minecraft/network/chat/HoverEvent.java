// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.network.chat;

public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {
    }
}
