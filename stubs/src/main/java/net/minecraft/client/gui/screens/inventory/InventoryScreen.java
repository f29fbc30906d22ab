// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.world.entity.LivingEntity;

public class InventoryScreen {
    public static void renderEntityInInventoryFollowsMouse(GuiGraphics graphics, int x1, int y1, int x2, int y2, int scale, float yOffset,
                                                           float mouseX, float mouseY, LivingEntity entity) {
        // Scale, offset and mouse are ignored; the game turns the entity toward the mouse.
        EntityRenderers.render(entity, graphics, x1, y1, x2 - x1, y2 - y1);
    }
}
