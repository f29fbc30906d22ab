// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.Property;

public class ChestBlock extends Block {
    public static final Property<ChestType> TYPE = new Property<>("type", ChestType.class);
    public static final Property<Direction> FACING = new Property<>("facing", Direction.class);

    @SafeVarargs
    public ChestBlock(float hardness, boolean requiresTool, SoundType sound, TagKey<Block>... tags) {
        super(hardness, requiresTool, sound, tags);
        registerDefault(TYPE, ChestType.SINGLE);
        registerDefault(FACING, Direction.NORTH);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChestBlockEntity(pos, state);
    }

    /**
     * The chest's container, or null when a solid block above keeps the lid shut (unless that is
     * ignored).
     */
    public static Container getContainer(ChestBlock block, BlockState state, Level level, BlockPos pos, boolean ignoreBlocked) {
        // Only this one chest's container comes back; the game joins the two halves of a double
        // chest and also treats a cat sitting on the lid as blocking.
        if (!ignoreBlocked && level.getBlockState(pos.above()).getBlock().hasCollision()) return null;
        return level.getBlockEntity(pos) instanceof ChestBlockEntity chest ? chest : null;
    }
}
