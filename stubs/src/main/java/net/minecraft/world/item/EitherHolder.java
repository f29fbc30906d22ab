// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.item;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public record EitherHolder<T>(Optional<ResourceKey<T>> key) {
}
