// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;

public class DoorBlock extends Block {
    public static final Property<DoubleBlockHalf> HALF = new Property<>("half", DoubleBlockHalf.class);
    public static final Property<Direction> FACING = new Property<>("facing", Direction.class);

    @SafeVarargs
    public DoorBlock(float hardness, boolean requiresTool, SoundType sound, TagKey<Block>... tags) {
        // Only half and facing exist here; the game's door also has open, hinge and powered.
        super(hardness, requiresTool, sound, tags);
        registerDefault(HALF, DoubleBlockHalf.LOWER);
        registerDefault(FACING, Direction.NORTH);
    }
}
