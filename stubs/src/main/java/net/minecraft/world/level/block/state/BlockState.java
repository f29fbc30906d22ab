// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() { return block; }
    /**
     * Only plain air counts here; in the game cave air and void air are air as well.
     */
    public boolean isAir() { return block == Blocks.AIR; }
    public boolean is(Block other) { return block == other; }
    public boolean is(TagKey<Block> tag) { return block.is(tag); }
    public SoundType getSoundType() { return block.getSoundType(); }
    public SoundType getSoundType(Level level, BlockPos pos, Entity entity) { return block.getSoundType(); }
    /**
     * Every colliding block is a full cube here, where the game gives doors, beds and the like
     * their own shapes.
     */
    public VoxelShape getCollisionShape(Level level, BlockPos pos) { return block.hasCollision() ? VoxelShape.BLOCK : VoxelShape.EMPTY; }
    public float getDestroySpeed(Level level, BlockPos pos) { return block.getHardness(); }
    public boolean requiresCorrectToolForDrops() { return block.requiresCorrectToolForDrops(); }

    public <T extends Enum<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property.getName() + " as it does not exist in " + block);
        return property.getValueClass().cast(value);
    }

    public <T extends Enum<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property.getName() + " as it does not exist in " + block);
        Map<Property<?>, Comparable<?>> changed = new HashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, Map.copyOf(changed));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState other && block == other.block && values.equals(other.values);
    }

    @Override
    public int hashCode() { return Objects.hash(block, values); }

    @Override
    public String toString() { return block + (values.isEmpty() ? "" : values.toString()); }
}
