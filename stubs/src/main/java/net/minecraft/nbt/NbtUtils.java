// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.nbt;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class NbtUtils {
    /**
     * {Name, Properties}; properties the block does not have are ignored, an unknown block reads as
     * air.
     */
    public static BlockState readBlockState(Registry<Block> blocks, CompoundTag tag) {
        Block block = blocks.getValue(ResourceLocation.parse(tag.getStringOr("Name", "minecraft:air")));
        BlockState state = block.defaultBlockState();
        CompoundTag properties = tag.getCompoundOrEmpty("Properties");
        for (Property<?> property : block.getProperties()) {
            String value = properties.getStringOr(property.getName(), null);
            if (value != null) state = withValue(state, property, value);
        }
        return state;
    }

    private static <T extends Enum<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        T parsed = property.parse(value);
        return parsed == null ? state : state.setValue(property, parsed);
    }
}
