// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public record TextureAtlas(ResourceLocation location) {
}
