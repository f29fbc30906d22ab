// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class JukeboxBlock extends Block {
    @SafeVarargs
    public JukeboxBlock(float hardness, boolean requiresTool, SoundType sound, TagKey<Block>... tags) {
        super(hardness, requiresTool, sound, tags);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new JukeboxBlockEntity(pos, state);
    }

    /**
     * An empty jukebox takes the disc in hand.
     */
    @Override
    public InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand) {
        if (level.getBlockEntity(pos) instanceof JukeboxBlockEntity jukebox && jukebox.isEmpty() && stack.has(DataComponents.JUKEBOX_PLAYABLE)) {
            // The disc is only stored: no has_record state is set and no music starts, unlike the
            // game's jukebox.
            jukebox.setTheItem(stack.split(1));
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }
}
