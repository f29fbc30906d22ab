// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.core.particles;

public record ParticleType<T extends ParticleOptions>(String name) {
}
