// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * A ValueOutput that writes into a CompoundTag.
 */
public class TagValueOutput implements ValueOutput {
    private final CompoundTag tag;

    public TagValueOutput(CompoundTag tag) {
        this.tag = tag;
    }

    @Override
    public void putString(String key, String value) { tag.putString(key, value); }

    @Override
    public void putInt(String key, int value) { tag.putInt(key, value); }

    @Override
    public void putBoolean(String key, boolean value) { tag.putBoolean(key, value); }

    @Override
    public ValueOutput child(String key) {
        CompoundTag child = new CompoundTag();
        tag.put(key, child);
        return new TagValueOutput(child);
    }

    @Override
    public ValueOutputList childrenList(String key) {
        ListTag list = new ListTag();
        tag.put(key, list);
        return () -> {
            CompoundTag child = new CompoundTag();
            list.add(child);
            return new TagValueOutput(child);
        };
    }
}
