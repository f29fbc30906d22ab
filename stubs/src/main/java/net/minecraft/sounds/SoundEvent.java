// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public record SoundEvent(ResourceLocation location) {
    public static SoundEvent of(String id) {
        return new SoundEvent(ResourceLocation.parse(id));
    }
}
