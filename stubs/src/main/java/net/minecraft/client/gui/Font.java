// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.client.gui;

/**
 * Glyphs 6 pixels wide, lines 9 high.
 */
public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        // Every character counts 6 wide, unlike the game's font, which measures each glyph.
        return text.length() * 6;
    }
}
