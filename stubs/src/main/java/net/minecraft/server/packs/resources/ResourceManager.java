// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * Serves assets/<namespace>/<path> from the classpath (the mod's jar and the game's).
 */
public class ResourceManager {
    public Optional<Resource> getResource(ResourceLocation location) {
        String path = "/assets/" + location.getNamespace() + "/" + location.getPath();
        return ResourceManager.class.getResource(path) == null ? Optional.empty() : Optional.of(new Resource(path));
    }
}
