// Stand-in for the game (Forge): only what the mod calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public interface LivingEntityUseItemEvent {
    record Finish(LivingEntity getEntity, ItemStack getItem, int getDuration, ItemStack getResultStack) implements LivingEntityUseItemEvent {
    }
}
