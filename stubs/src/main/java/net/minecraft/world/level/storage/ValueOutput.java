// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.level.storage;

/**
 * Where an entity writes its saved data.
 */
public interface ValueOutput {
    void putString(String key, String value);

    void putInt(String key, int value);

    void putBoolean(String key, boolean value);

    ValueOutput child(String key);

    ValueOutputList childrenList(String key);

    interface ValueOutputList {
        ValueOutput addChild();
    }
}
