// Stand-in for the game (Forge): only what the mod calls.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.fml.event.IModBusEvent;

public record RegisterEvent(ResourceKey<? extends Registry<?>> getRegistryKey) implements IModBusEvent {
}
