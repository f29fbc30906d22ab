// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    public boolean active = true;
    public boolean visible = true;
    private Component message;
    private Tooltip tooltip;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
    public Tooltip getTooltip() { return tooltip; }
    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public void onClick(double mouseX, double mouseY) {
    }

    public void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Records the widget instead of drawing it, and the tooltip is never shown, while the game
        // shows it when the mouse hovers.
        if (visible) graphics.record(active ? "widget" : "inactive_widget", message.getString(), x, y, width, height);
    }
}
