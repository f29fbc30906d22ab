// Stand-in for the game (Forge): only what the mod calls.
package net.minecraftforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;

public record PlaySoundEvent(SoundInstance getSound) {
}
