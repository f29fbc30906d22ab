// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.Property;

public class BedBlock extends Block {
    public static final Property<BedPart> PART = new Property<>("part", BedPart.class);
    public static final Property<Direction> FACING = new Property<>("facing", Direction.class);

    @SafeVarargs
    public BedBlock(float hardness, boolean requiresTool, SoundType sound, TagKey<Block>... tags) {
        super(hardness, requiresTool, sound, tags);
        registerDefault(PART, BedPart.FOOT);
        registerDefault(FACING, Direction.NORTH);
    }

    @Override
    public InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand) {
        // Sleep starts on any click, at any time and in any dimension; the game's bed checks the
        // time and explodes outside the overworld.
        if (player instanceof ServerPlayer serverPlayer) serverPlayer.startSleepInBed(pos);
        return InteractionResult.SUCCESS;
    }
}
