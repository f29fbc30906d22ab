// Stand-in for the game (Forge): only what the mod calls.
package net.minecraftforge.event.entity;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public record EntityTravelToDimensionEvent(Entity getEntity, ResourceKey<Level> getDimension) {
}
