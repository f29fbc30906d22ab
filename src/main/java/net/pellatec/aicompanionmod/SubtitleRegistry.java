/*
 * Keeps a static map from sound ID to subtitle text, filled from the aicompanionmod:soundkey.json
 * client resource. load must run before getSubtitle returns anything; that method is a plain
 * lookup that gives null for unknown IDs. The file must be one flat JSON object whose values are
 * all strings.
 */
package net.pellatec.aicompanionmod;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class SubtitleRegistry {

    /**
     * load only adds or overwrites entries and never clears this map, so keys removed from the
     * file stay after a reload.
     */
    private static final Map<String, String> SUBTITLES = new HashMap<>();

    public static void load() {
        System.out.println("Loading Subtitle Registry...");

        ResourceLocation rl = ResourceLocation.fromNamespaceAndPath(
                "aicompanionmod",
                "soundkey.json");

        // The resource is taken from the client Minecraft instance, so this can run only where
        // that instance exists.
        ResourceManager manager = Minecraft.getInstance().getResourceManager();
        Optional<Resource> resOpt = manager.getResource(rl);

        // A missing resource is logged as a warning and leaves the map as it was.
        if (resOpt.isEmpty()) {
            AiCompanionMod.LOGGER.warn("[SubtitleRegistry] Resource not found: {}", rl);
            return;
        }

        try (InputStreamReader reader = new InputStreamReader(
                resOpt.get().open(),
                StandardCharsets.UTF_8)) {

            // A top level that is not an object, or any value that is not a JSON primitive, throws
            // and is caught below. Entries already added before the bad value stay in the map.
            JsonObject obj = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                SUBTITLES.put(e.getKey(), e.getValue().getAsString());
            }

            AiCompanionMod.LOGGER.info(
                    "[SubtitleRegistry] Loaded {} subtitles",
                    SUBTITLES.size());

        } catch (Exception e) {
            AiCompanionMod.LOGGER.error(
                    "[SubtitleRegistry] Failed to load {}",
                    rl,
                    e);
        }
    }

    public static String getSubtitle(String soundId) {
        return SUBTITLES.get(soundId);
    }
}
