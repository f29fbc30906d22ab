// Stand-in for the game (Forge): only what the mod calls.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.gui.GuiGraphics;

@FunctionalInterface
public interface ForgeLayer {
    void render(GuiGraphics graphics, float partialTick);
}
