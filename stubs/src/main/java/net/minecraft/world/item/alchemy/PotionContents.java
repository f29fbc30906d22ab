// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.item.alchemy;

public record PotionContents(String potion) {
}
