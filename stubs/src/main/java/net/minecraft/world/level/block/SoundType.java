// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType GRASS = new SoundType("grass");
    public static final SoundType GLASS = new SoundType("glass");
    public static final SoundType METAL = new SoundType("metal");
    private final String name;

    public SoundType(String name) {
        this.name = name;
    }

    public float getVolume() { return 1.0F; }
    /**
     * Pitch is 1 for every type here; the game's metal type has a higher pitch.
     */
    public float getPitch() { return 1.0F; }
    public SoundEvent getPlaceSound() { return SoundEvent.of("block." + name + ".place"); }
    public SoundEvent getHitSound() { return SoundEvent.of("block." + name + ".hit"); }
}
