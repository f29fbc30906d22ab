// Stand-in for the game (Forge): only what the mod calls.
package net.minecraftforge.event.entity.player;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public record PlayerSleepInBedEvent(Player getEntity, Optional<BlockPos> getOptionalPos) implements PlayerEvent {
}
