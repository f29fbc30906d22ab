// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.client.sounds;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Posts PlaySoundEvent and keeps the sound; the game's own sounds have no audio here.
 */
public class SoundManager {
    private final List<SoundInstance> played = new CopyOnWriteArrayList<>();

    public void play(SoundInstance sound) {
        // The event cannot replace or cancel the sound here, unlike Forge.
        MinecraftForge.EVENT_BUS.post(new PlaySoundEvent(sound));
        played.add(sound);
    }

    public List<SoundInstance> getPlayed() { return played; }
}
