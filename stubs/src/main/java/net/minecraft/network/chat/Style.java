// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Only a colour and the two events are kept; the game's style also has bold, italic, underline and
 * font.
 */
public record Style(ChatFormatting color, ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, null, null);

    public Style withColor(ChatFormatting color) { return new Style(color, clickEvent, hoverEvent); }
    public Style withClickEvent(ClickEvent event) { return new Style(color, event, hoverEvent); }
    public Style withHoverEvent(HoverEvent event) { return new Style(color, clickEvent, event); }
    public ClickEvent getClickEvent() { return clickEvent; }
    public HoverEvent getHoverEvent() { return hoverEvent; }
}
