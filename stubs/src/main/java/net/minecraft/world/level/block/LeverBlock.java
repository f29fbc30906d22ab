// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.tags.TagKey;

public class LeverBlock extends Block {
    @SafeVarargs
    public LeverBlock(float hardness, boolean requiresTool, SoundType sound, TagKey<Block>... tags) {
        super(hardness, requiresTool, sound, tags);
    }
}
