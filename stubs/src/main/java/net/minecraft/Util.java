// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Util {
    public static OS getPlatform() {
        return OS.LINUX;
    }

    /**
     * No desktop here: an opened URI is printed and kept in OPENED.
     */
    public enum OS {
        LINUX;

        public static final List<URI> OPENED = new CopyOnWriteArrayList<>();

        public void openUri(URI uri) {
            OPENED.add(uri);
            System.out.println("[Util] Opening " + uri);
        }
    }
}
