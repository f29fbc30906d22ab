// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.item.component;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A tool mines the blocks of its tag at its speed; tier 0 wood, 1 stone, 2 iron, 3 diamond.
 */
public record Tool(TagKey<Block> mineable, int tier, float speed) {
    public boolean isCorrectForDrops(BlockState state) {
        return state.is(mineable)
                && !(state.is(BlockTags.NEEDS_STONE_TOOL) && tier < 1)
                && !(state.is(BlockTags.NEEDS_IRON_TOOL) && tier < 2)
                && !(state.is(BlockTags.NEEDS_DIAMOND_TOOL) && tier < 3);
    }

    public float getMiningSpeed(BlockState state) {
        return state.is(mineable) ? speed : 1.0F;
    }
}
