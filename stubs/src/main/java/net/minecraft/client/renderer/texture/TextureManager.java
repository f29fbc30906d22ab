// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> textures = new ConcurrentHashMap<>();

    public void register(ResourceLocation location, DynamicTexture texture) {
        textures.put(location, texture);
    }

    public DynamicTexture getTexture(ResourceLocation location) {
        // An unregistered location gives null here; the game loads it from resources.
        return textures.get(location);
    }
}
