// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.food;

/**
 * Only two fields here; the game's record also has an always-edible flag.
 */
public record FoodProperties(int nutrition, float saturation) {
}
