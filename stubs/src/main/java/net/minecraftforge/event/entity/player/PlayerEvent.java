// Stand-in for the game (Forge): only what the mod calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface PlayerEvent {
    Player getEntity();

    record PlayerLoggedInEvent(Player getEntity) implements PlayerEvent {
    }

    record PlayerLoggedOutEvent(Player getEntity) implements PlayerEvent {
    }

    record ItemCraftedEvent(Player getEntity, ItemStack getCrafting, Container getInventory) implements PlayerEvent {
    }

    record ItemPickupEvent(Player getEntity, ItemEntity getOriginalEntity, ItemStack getStack) implements PlayerEvent {
    }
}
