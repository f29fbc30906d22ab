// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.resources.model.EquipmentAssetManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

@FunctionalInterface
public interface EntityRendererProvider<T extends Mob> {
    HumanoidMobRenderer<T, ?, ?> create(Context context);

    class Context {
        private final EquipmentAssetManager equipmentAssets = new EquipmentAssetManager();
        private final ModelManager modelManager = new ModelManager();

        /**
         * Gives a part holding only the layer name; the game builds the part from the layer's
         * registered definition.
         */
        public ModelPart bakeLayer(ResourceLocation layer) { return new ModelPart(layer); }
        public EquipmentAssetManager getEquipmentAssets() { return equipmentAssets; }
        public ModelManager getModelManager() { return modelManager; }
    }
}
