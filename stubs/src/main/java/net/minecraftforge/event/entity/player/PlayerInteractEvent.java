// Stand-in for the game (Forge): only what the mod calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface PlayerInteractEvent extends PlayerEvent {
    record RightClickBlock(Player getEntity, InteractionHand getHand, BlockPos getPos) implements PlayerInteractEvent {
        public Level getLevel() { return getEntity.level(); }
        public ItemStack getItemStack() { return getEntity.getItemInHand(getHand); }
    }
}
