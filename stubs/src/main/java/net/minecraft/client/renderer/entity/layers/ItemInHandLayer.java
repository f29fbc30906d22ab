// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * Records the items in the hands.
 */
public class ItemInHandLayer<S extends HumanoidRenderState> implements RenderLayer<S> {
    public ItemInHandLayer(HumanoidMobRenderer<?, S, ?> parent) {
    }

    @Override
    public void render(GuiGraphics graphics, S state, int x, int y) {
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND}) {
            ItemStack stack = state.equipment.getOrDefault(slot, ItemStack.EMPTY);
            // Only records the item; the game renders it in the matching arm.
            if (!stack.isEmpty()) graphics.record("held_item", stack.getItem().toString(), x, y, 0, 0);
        }
    }
}
