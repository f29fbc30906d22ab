// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(key, key);
    }

    static MutableComponent translatableWithFallback(String key, String fallback) {
        return new MutableComponent(fallback, key);
    }
}
