// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public record SimpleSoundInstance(ResourceLocation getLocation, SoundSource source, float volume, float pitch, BlockPos pos) implements SoundInstance {
}
