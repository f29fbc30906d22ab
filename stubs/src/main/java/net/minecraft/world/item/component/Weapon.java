// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.item.component;

public record Weapon(int itemDamagePerAttack) {
}
