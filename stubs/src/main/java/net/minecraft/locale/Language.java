// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.locale;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * en_us strings of the loaded namespaces (assets/<namespace>/lang/en_us.json on the classpath).
 */
public class Language {
    private static final Map<String, String> STRINGS = new ConcurrentHashMap<>();

    public static void loadNamespace(String namespace) {
        try (InputStream in = Language.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) return;
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                STRINGS.put(e.getKey(), e.getValue().getAsString());
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bad language file of " + namespace, e);
        }
    }

    /**
     * The English name the game shows for an id path without a translation: "oak_planks" is
     * "Oak Planks".
     */
    public static String title(String path) {
        StringBuilder sb = new StringBuilder();
        for (String word : path.substring(path.lastIndexOf('/') + 1).split("_")) {
            if (word.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }

    public static String getOrDefault(String key, String fallback) {
        return STRINGS.getOrDefault(key, fallback);
    }
}
