// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.level.block;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * A block kind: hardness (negative: unbreakable), whether it drops only to the right tool, its
 * sound, its tags and whether it collides.
 */
public class Block {
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;
    public ResourceLocation id;
    final float hardness;
    final boolean requiresTool;
    final SoundType sound;
    final Set<TagKey<Block>> tags;
    boolean collision = true;
    private final Map<Property<?>, Comparable<?>> defaults = new LinkedHashMap<>();
    private BlockState defaultState;

    @SafeVarargs
    public Block(float hardness, boolean requiresTool, SoundType sound, TagKey<Block>... tags) {
        this.hardness = hardness;
        this.requiresTool = requiresTool;
        this.sound = sound;
        // Tags are fixed per block when it is built, unlike the game, where data packs fill the
        // block tags.
        this.tags = Set.of(tags);
    }

    protected <T extends Enum<T>> void registerDefault(Property<T> property, T value) {
        defaults.put(property, value);
    }

    public Block noCollision() {
        collision = false;
        return this;
    }

    public float getHardness() { return hardness; }
    public boolean requiresCorrectToolForDrops() { return requiresTool; }
    public boolean hasCollision() { return collision; }
    public SoundType getSoundType() { return sound; }
    public boolean is(TagKey<Block> tag) { return tags.contains(tag); }
    public Collection<Property<?>> getProperties() { return defaults.keySet(); }

    public BlockState defaultBlockState() {
        if (defaultState == null) defaultState = new BlockState(this, Map.copyOf(defaults));
        return defaultState;
    }

    public MutableComponent getName() {
        return Component.translatableWithFallback("block." + id.getNamespace() + "." + id.getPath(), Language.title(id.getPath()));
    }

    public Item asItem() {
        return Item.BY_BLOCK.getOrDefault(this, Items.AIR);
    }

    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return null;
    }

    /**
     * What right-clicking the block does after the game has posted the click.
     */
    public InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    @Override
    public String toString() { return "Block{" + id + "}"; }
}
