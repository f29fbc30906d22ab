// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.level.storage;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;

/**
 * A ValueInput that reads from a CompoundTag.
 */
public class TagValueInput implements ValueInput {
    private final CompoundTag tag;

    public TagValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    @Override
    public String getStringOr(String key, String fallback) { return tag.getStringOr(key, fallback); }

    @Override
    public int getIntOr(String key, int fallback) { return tag.getIntOr(key, fallback); }

    @Override
    public boolean getBooleanOr(String key, boolean fallback) { return tag.getBooleanOr(key, fallback); }

    @Override
    public Optional<ValueInput> child(String key) {
        return tag.get(key) instanceof CompoundTag child ? Optional.of(new TagValueInput(child)) : Optional.empty();
    }

    @Override
    public ValueInputList childrenListOrEmpty(String key) {
        return () -> tag.getListOrEmpty(key).stream()
                .filter(CompoundTag.class::isInstance)
                .map(child -> (ValueInput) new TagValueInput((CompoundTag) child))
                .iterator();
    }
}
