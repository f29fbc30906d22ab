// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.gui.GuiGraphics;

public interface RenderLayer<S> {
    void render(GuiGraphics graphics, S renderState, int x, int y);
}
