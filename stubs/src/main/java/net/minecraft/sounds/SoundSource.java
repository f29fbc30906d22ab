// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS
}
