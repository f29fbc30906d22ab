// Stand-in for the game (Forge): only what the mod calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.world.entity.player.Player;

public interface AdvancementEvent extends PlayerEvent {
    AdvancementHolder getAdvancement();

    record AdvancementEarnEvent(Player getEntity, AdvancementHolder getAdvancement) implements AdvancementEvent {
    }
}
