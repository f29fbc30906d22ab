// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;

/**
 * Fills a render state from the entity, then records the entity drawn with its texture and then
 * its layers.
 */
public abstract class HumanoidMobRenderer<T extends Mob, S extends HumanoidRenderState, M extends HumanoidModel<S>> {
    protected final M model;
    private final List<RenderLayer<S>> layers = new ArrayList<>();

    protected HumanoidMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        // The context and shadowRadius are ignored; the game draws a shadow of that radius.
        this.model = model;
    }

    protected boolean addLayer(RenderLayer<S> layer) {
        return layers.add(layer);
    }

    public abstract S createRenderState();

    public abstract ResourceLocation getTextureLocation(S renderState);

    /**
     * Copies only the equipment; the game also fills position, pose and other fields of the state.
     */
    public void extractRenderState(T entity, S renderState, float partialTick) {
        for (EquipmentSlot slot : EquipmentSlot.values()) renderState.equipment.put(slot, entity.getItemBySlot(slot));
    }

    public void render(T entity, GuiGraphics graphics, int x, int y, int width, int height) {
        S state = createRenderState();
        extractRenderState(entity, state, 0.0F);
        graphics.record("entity", getTextureLocation(state).toString(), x, y, width, height);
        for (RenderLayer<S> layer : layers) layer.render(graphics, state, x, y);
    }
}
