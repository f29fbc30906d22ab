// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.entity.ai.attributes;

/**
 * An amount an item adds to an attribute.
 */
public record AttributeModifier(double amount) {
}
