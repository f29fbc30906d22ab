// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Records what would be drawn, in order, in GUI coordinates: kind, what (texture, text, item or
 * colour), position and size.
 */
public class GuiGraphics {
    private final List<Draw> draws = new ArrayList<>();
    private final int width;
    private final int height;
    private int offsetX;
    private int offsetY;

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public record Draw(String kind, String what, int x, int y, int width, int height) {
    }

    public List<Draw> draws() { return draws; }
    public int guiWidth() { return width; }
    public int guiHeight() { return height; }

    public void translate(int dx, int dy) {
        offsetX += dx;
        offsetY += dy;
    }

    public void record(String kind, String what, int x, int y, int w, int h) {
        draws.add(new Draw(kind, what, x + offsetX, y + offsetY, w, h));
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        record("fill", Integer.toHexString(color), x1, y1, x2 - x1, y2 - y1);
    }

    /**
     * Only the target rectangle is recorded; the pipeline, u, v and texture size are ignored,
     * while the game uses them to pick the part of the texture drawn.
     */
    public void blit(RenderPipeline pipeline, ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        record("blit", texture.toString(), x, y, width, height);
    }

    /**
     * Colour and shadow are dropped; the record keeps only the text and its box.
     */
    public void drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        record("text", text, x, y, font.width(text), font.lineHeight);
    }

    public void drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        drawString(font, text.getString(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        String string = text.getString();
        drawString(font, string, x - font.width(string) / 2, y, color, true);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        record("item", stack.toString(), x, y, 16, 16);
    }
}
