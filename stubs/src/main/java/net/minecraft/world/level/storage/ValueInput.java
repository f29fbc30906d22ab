// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.level.storage;

import java.util.Optional;

/**
 * Where an entity reads its saved data back.
 */
public interface ValueInput {
    String getStringOr(String key, String fallback);

    int getIntOr(String key, int fallback);

    boolean getBooleanOr(String key, boolean fallback);

    Optional<ValueInput> child(String key);

    ValueInputList childrenListOrEmpty(String key);

    interface ValueInputList extends Iterable<ValueInput> {
    }
}
