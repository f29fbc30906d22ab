// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.level.entity;

public interface LevelEntityGetter<T> {
    Iterable<T> getAll();
}
