// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.client;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.blaze3d.platform.InputConstants;

/**
 * A named key; the window's key events set the state of every registered mapping of that key.
 */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();
    private static final Set<Integer> KEYS_DOWN = ConcurrentHashMap.newKeySet();
    private final String name;
    private final int key;
    private volatile boolean down;

    /**
     * Type and category are dropped; the game's mapping keeps both.
     */
    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.key = key;
    }

    public static void register(KeyMapping mapping) {
        ALL.add(mapping);
    }

    public static List<KeyMapping> getAll() { return ALL; }

    public String getName() { return name; }
    public int getKey() { return key; }
    public boolean isDown() { return down; }

    public static void set(int key, boolean down) {
        if (down) KEYS_DOWN.add(key);
        else KEYS_DOWN.remove(key);
        for (KeyMapping mapping : ALL) {
            if (mapping.key == key) mapping.down = down;
        }
    }

    public static boolean isKeyDown(int key) {
        return KEYS_DOWN.contains(key);
    }
}
