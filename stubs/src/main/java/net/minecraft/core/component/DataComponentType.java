// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
}
