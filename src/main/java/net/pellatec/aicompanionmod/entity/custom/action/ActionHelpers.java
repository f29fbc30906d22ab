package net.pellatec.aicompanionmod.entity.custom.action;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * World lookups shared by the companion's actions.
 */
public class ActionHelpers {

    /**
     * Searches the cube of the given radius around origin and returns the nearest position
     * holding the block, or null when there is none.
     */
    public static BlockPos findClosestBlock(Level level, BlockPos origin, Block block, int radius) {
        BlockPos closest = null;
        double closestDistance = Double.MAX_VALUE;
        // Scans a cube, not a sphere, so it reads (2r+1)³ positions (r = 8 gives 4913), and a hit
        // in a corner can lie up to r√3 away. A negative radius reads nothing and returns null.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos pos = origin.offset(dx, dy, dz);
                    double distance = pos.distSqr(origin);
                    // Strict less-than keeps the first hit in scan order when distances tie. The
                    // cheap distance test runs first, so farther positions never look up their
                    // block.
                    if (distance < closestDistance && level.getBlockState(pos).is(block)) {
                        closest = pos;
                        closestDistance = distance;
                    }
                }
            }
        }
        return closest;
    }

    /**
     * The ticks the tool needs to break the block, as a player's digging counts them: each tick
     * adds the tool's speed divided by the block's hardness and by 30 (100 when the block drops
     * only to a correct tool and this one isn't). Unbreakable blocks never finish.
     */
    public static int getBreakTicks(Level level, BlockPos pos, BlockState state, ItemStack tool) {
        float hardness = state.getDestroySpeed(level, pos);
        // Negative hardness marks an unbreakable block.
        if (hardness < 0) {
            return Integer.MAX_VALUE;
        }
        if (hardness == 0) {
            // Zero hardness breaks at once and keeps the division below from dividing by zero.
            return 1;
        }
        boolean correctTool = !state.requiresCorrectToolForDrops() || tool.isCorrectToolForDrops(state);
        // Example: speed 2, hardness 1.5, correct tool gives 2 / 1.5 / 30 ≈ 0.0444 per tick, so
        // ceil(22.5) = 23 ticks. A speed of 0 gives infinity, which the int cast turns into
        // Integer.MAX_VALUE.
        float progressPerTick = tool.getDestroySpeed(state) / hardness / (correctTool ? 30.0F : 100.0F);
        return Math.max(1, (int) Math.ceil(1.0F / progressPerTick));
    }
}
