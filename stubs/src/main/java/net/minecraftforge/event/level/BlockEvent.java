// Stand-in for the game (Forge): only what the mod calls.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockEvent {
    record BreakEvent(Level getLevel, BlockPos getPos, BlockState getState, Player getPlayer) implements BlockEvent {
    }

    record EntityPlaceEvent(Level getLevel, BlockPos getPos, BlockState getPlacedBlock, BlockState getPlacedAgainst, Entity getEntity) implements BlockEvent {
    }
}
