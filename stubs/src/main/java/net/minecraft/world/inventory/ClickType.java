// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.inventory;

/**
 * Only two of the game's click types.
 */
public enum ClickType {
    PICKUP, QUICK_MOVE
}
