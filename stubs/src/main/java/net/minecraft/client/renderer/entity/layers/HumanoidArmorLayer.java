// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.client.renderer.entity.layers;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * Records each worn armour piece.
 */
public class HumanoidArmorLayer<S extends HumanoidRenderState> implements RenderLayer<S> {
    public HumanoidArmorLayer(HumanoidMobRenderer<?, S, ?> parent, HumanoidModel<S> innerModel, HumanoidModel<S> outerModel, EquipmentLayerRenderer equipmentRenderer) {
    }

    @Override
    public void render(GuiGraphics graphics, S state, int x, int y) {
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            ItemStack stack = state.equipment.getOrDefault(slot, ItemStack.EMPTY);
            // Only records the item; the game renders the piece with the inner or outer model
            // given.
            if (!stack.isEmpty()) graphics.record("armor", stack.getItem().toString(), x, y, 0, 0);
        }
    }
}
