/*
 * Pairs a world position with the block state to place there.
 */
package net.pellatec.aicompanionmod.entity.custom.action;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public record BuildingBlock(BlockPos pos, BlockState state) {}
