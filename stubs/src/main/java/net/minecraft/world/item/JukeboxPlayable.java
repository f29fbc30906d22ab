// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.item;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record JukeboxPlayable(EitherHolder<?> song) {
    public static JukeboxPlayable of(String song) {
        return new JukeboxPlayable(new EitherHolder<>(Optional.of(new ResourceKey<>(
                ResourceLocation.withDefaultNamespace("jukebox_song"), ResourceLocation.withDefaultNamespace(song)))));
    }
}
