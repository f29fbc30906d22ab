// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class JukeboxBlockEntity extends BlockEntity {
    private ItemStack item = ItemStack.EMPTY;

    public JukeboxBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public boolean isEmpty() { return item.isEmpty(); }
    /**
     * Only stores the disc; the game also starts playing it.
     */
    public void setTheItem(ItemStack item) { this.item = item; }
}
