// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ResourceLocation PLAYER_SLIM = ResourceLocation.withDefaultNamespace("player_slim");
    public static final ResourceLocation PLAYER_INNER_ARMOR = ResourceLocation.withDefaultNamespace("player_inner_armor");
    public static final ResourceLocation PLAYER_OUTER_ARMOR = ResourceLocation.withDefaultNamespace("player_outer_armor");
}
