// Stand-in for the game (Forge): only what the mod calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public record AttackEntityEvent(Player getEntity, Entity getTarget) implements PlayerEvent {
}
