// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.client.renderer.texture;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.NativeImage;

public record DynamicTexture(Supplier<String> label, NativeImage getPixels) {
}
