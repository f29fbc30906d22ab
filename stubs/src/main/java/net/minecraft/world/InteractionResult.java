// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS;

    public boolean consumesAction() {
        return this == SUCCESS || this == CONSUME;
    }
}
