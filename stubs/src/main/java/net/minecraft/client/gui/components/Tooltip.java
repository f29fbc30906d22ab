// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public record Tooltip(Component getMessage) {
    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }
}
