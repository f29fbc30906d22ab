// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public record Resource(String path) {
    public InputStream open() throws IOException {
        InputStream in = Resource.class.getResourceAsStream(path);
        if (in == null) throw new IOException("Missing resource " + path);
        return in;
    }
}
