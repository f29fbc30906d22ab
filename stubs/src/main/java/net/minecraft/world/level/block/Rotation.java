// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.level.block;

public enum Rotation {
    NONE
}
