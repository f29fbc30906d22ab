// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;

/**
 * The in-game HUD: the chat and the overlay layers (the game's own layers draw nothing here).
 */
public class Gui {
    private final ChatComponent chat = new ChatComponent();
    private final ForgeLayeredDraw layers = new ForgeLayeredDraw(ForgeLayeredDraw.ROOT)
            .add(ForgeLayeredDraw.HOTBAR, (g, partialTick) -> { })
            .add(ForgeLayeredDraw.SLEEP_OVERLAY, (g, partialTick) -> { });

    public ChatComponent getChat() { return chat; }
    public ForgeLayeredDraw getLayers() { return layers; }

    public void render(GuiGraphics graphics, float partialTick) {
        layers.render(graphics, partialTick);
    }
}
