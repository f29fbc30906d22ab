// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.EquipmentAssetManager;

public class EquipmentLayerRenderer {
    public EquipmentLayerRenderer(EquipmentAssetManager equipmentAssets, TextureAtlas trimAtlas) {
    }
}
