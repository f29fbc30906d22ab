// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

public record Enchantment(Component description) {
}
