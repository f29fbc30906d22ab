// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.network.chat;

import java.net.URI;
import java.nio.file.Path;

public interface ClickEvent {
    record RunCommand(String command) implements ClickEvent {
    }

    record OpenUrl(URI uri) implements ClickEvent {
    }

    record OpenFile(String path) implements ClickEvent {
        public OpenFile(Path path) {
            this(path.toString());
        }
    }
}
