/*
 * Renders the companion as a slim-armed player model with armor and held-item layers, and picks a
 * skin for each companion. Each frame, extractRenderState copies the entity's texture name into a
 * CompanionRenderState. getTextureLocation then hands that name to loadCustomTextureOrDefault.
 * That method reads a custom image file once, registers it with the texture manager and remembers
 * its location in a static cache shared by every renderer instance, falling back to the bundled
 * default skin.
 */
package net.pellatec.aicompanionmod.entity.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.pellatec.aicompanionmod.ModConfig;
import net.pellatec.aicompanionmod.entity.custom.CompanionEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;

public class CompanionRenderer extends HumanoidMobRenderer<CompanionEntity, CompanionRenderer.CompanionRenderState, HumanoidModel<CompanionRenderer.CompanionRenderState>> {

    private static final ResourceLocation DEFAULT_TEXTURE = ResourceLocation.fromNamespaceAndPath("aicompanionmod", "textures/entity/companion.png");
    /**
     * Keyed by texture name and shared by all instances. An entry is added only after a successful
     * load, so a name whose file is missing or unreadable is looked up again on every call.
     */
    private static Map<String, ResourceLocation> textureCache = new HashMap<>();

    public CompanionRenderer(EntityRendererProvider.Context context) {
        // The trailing 0.5f is the shadow radius passed to the mob renderer.
        super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_SLIM)), 0.5f);
        // The equipment renderer draws armor pieces and looks up trim textures in the armor trims
        // atlas.
        EquipmentLayerRenderer equipmentRenderer = new EquipmentLayerRenderer(context.getEquipmentAssets(), context.getModelManager().getAtlas(ResourceLocation.fromNamespaceAndPath("minecraft","textures/atlas/armor_trims.png")));
        this.addLayer(new HumanoidArmorLayer<>(this, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)), new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)), equipmentRenderer));
        this.addLayer(new ItemInHandLayer<>(this));
    }

    /**
     * Checks the cache first, then the reserved name "default", then asks ModConfig for a file
     * path. A null path or an IOException ends at DEFAULT_TEXTURE. For example, "knight" loads
     * once and becomes aicompanionmod:custom/knight.
     */
    private ResourceLocation loadCustomTextureOrDefault(String textureName) {
        if (textureCache.containsKey(textureName)) {
            return textureCache.get(textureName);
        }

        // "default" is never cached and never looked up in the config.
        if (textureName.equals("default")) {
            return DEFAULT_TEXTURE;
        }

        Path texFile = ModConfig.getCustomTexture(textureName);
        if (texFile != null) {
            try (InputStream in = Files.newInputStream(texFile)) {
                NativeImage img = NativeImage.read(in);
                DynamicTexture dynTex = new DynamicTexture(() -> "companion", img);

                TextureManager tm = Minecraft.getInstance().getTextureManager();
                ResourceLocation loc = ResourceLocation.fromNamespaceAndPath("aicompanionmod", "custom/" + textureName);
                // Registering under a resource location lets the texture be returned and bound
                // like any packaged texture.
                tm.register(loc, dynTex);

                textureCache.put(textureName, loc);
                return loc;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return DEFAULT_TEXTURE;
    }

    @Override
    public void extractRenderState(CompanionEntity entity, CompanionRenderState renderState, float partialTick) {
        // The parent call runs first so the humanoid pose and equipment fields are filled before
        // the texture name is added.
        super.extractRenderState(entity, renderState, partialTick);

        // Capture the texture name from the entity
        renderState.textureName = entity.getTextureName();
    }

    @Override
    public CompanionRenderState createRenderState() {
        return new CompanionRenderState();
    }

    @Override
    public ResourceLocation getTextureLocation(CompanionRenderState pRenderState) {
        return loadCustomTextureOrDefault(pRenderState.textureName);
    }

    public static class CompanionRenderState extends HumanoidRenderState {
        /**
         * A state that has not been extracted yet still maps to DEFAULT_TEXTURE.
         */
        public String textureName = "default";
    }
}
