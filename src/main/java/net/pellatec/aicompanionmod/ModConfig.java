/*
 * Keeps the mod's settings in one static Properties loaded from
 * config/aicompanionmod/mod.properties. The first load copies that file from the bundled
 * /config/mod.properties resource. Getters read from memory and fall back to defaults when a key
 * is absent. setConfigValue edits the file on disk but not the in-memory values, so new values are
 * visible only after loadConfig runs again, as markSetupComplete and resetAPIConfig do. Each
 * provider getter bundles a provider, API key and model id into a providerInfo.
 */
package net.pellatec.aicompanionmod;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Properties;

import net.minecraftforge.fml.loading.FMLPaths;

public class ModConfig {
    private static final String CONFIG_PATH_NAME = "aicompanionmod";
    private static final String CONFIG_FILE_NAME = "mod.properties";

    /**
     * Shared by every getter. Properties.load adds to the existing entries rather than clearing
     * them, so a key removed from the file stays in memory until restart.
     */
    private static Properties properties = new Properties();

    public record providerInfo(String provider, String APIKey, String modelID){

    }

    public static void loadConfig() {
        Path configDir = FMLPaths.CONFIGDIR.get().resolve(CONFIG_PATH_NAME);
        Path configPath = configDir.resolve(CONFIG_FILE_NAME);

        try {
            // Make sure config folder exists
            Files.createDirectories(configDir);

            // If mod.properties doesn't exist, copy from resources
            if (!Files.exists(configPath)) {
                // When the bundled resource is missing, nothing is copied. The FileInputStream
                // below then fails with an IOException, which the outer catch handles.
                try (InputStream in = ModConfig.class.getResourceAsStream("/config/mod.properties")) {
                    if (in != null) {
                        Files.copy(in, configPath);
                        System.out.println("Default config copied to: " + configPath);
                    }
                }
            }

            // Load the config file
            try (InputStream in = new FileInputStream(configPath.toFile())) {
                properties.load(in);
                System.out.println("Config loaded from: " + configPath);
            }

            // Ensure textures folder exists
            Path textureDir = configDir.resolve("textures");
            Files.createDirectories(textureDir);

        } catch (IOException e) {
            // IO errors are only printed, and the in-memory values from any earlier load stay in
            // place.
            e.printStackTrace();
        }
    }

    /**
     * Only the first trimmed, uncommented line that starts exactly with "key=" is replaced. For
     * example, "enable_TTS=true" becomes "enable_TTS=false", but "enable_TTS = true" is not
     * matched. A missing key is not added, yet the file is still rewritten.
     */
    public static void setConfigValue(String key, String value) throws IOException {
        Path configPath = FMLPaths.CONFIGDIR.get().resolve(CONFIG_PATH_NAME).resolve(CONFIG_FILE_NAME);

        List<String> lines = Files.readAllLines(configPath, StandardCharsets.UTF_8);

        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (!line.startsWith("#") && line.startsWith(key + "=")) {
                lines.set(i, key + "=" + value);
                break;
            }
        }

        Files.write(configPath, lines, StandardCharsets.UTF_8);
        System.out.println("Config updated: " + key + "=" + value);
    }

    public static providerInfo getLLMInfo() {

        // Missing keys become empty strings, never null.
        String provider = properties.getProperty("LLM_provider", "");
        String APIKey = properties.getProperty("LLM_API_key", "");
        String modelID = properties.getProperty("LLM_model_id", "");

        return new providerInfo(provider, APIKey, modelID);
    }

    public static providerInfo getTTSInfo() {

        String provider = properties.getProperty("TTS_provider", "");
        String APIKey = properties.getProperty("TTS_API_key", "");
        String modelID = properties.getProperty("TTS_model_id", "");

        return new providerInfo(provider, APIKey, modelID);
    }

    public static providerInfo getSTTInfo() {

        String provider = properties.getProperty("STT_provider", "");
        String APIKey = properties.getProperty("STT_API_key", "");
        String modelID = properties.getProperty("STT_model_id", "");

        return new providerInfo(provider, APIKey, modelID);
    }

    public static providerInfo getImageAnalyserInfo() {

        String provider = properties.getProperty("Image_provider", "");
        String APIKey = properties.getProperty("Image_API_key", "");
        String modelID = properties.getProperty("Image_model_id", "");

        return new providerInfo(provider, APIKey, modelID);
    }

    /**
     * The URI of a remote service call. When api_base_url is set, the same path and query go to
     * that scheme, host and port instead. The config is loaded first if nothing has loaded it yet,
     * since the prompt is fetched before the mod loads its config.
     */
    public static URI apiURI(String url) {
        // Loading only when nothing is in memory keeps later calls from reloading the file.
        if (properties.isEmpty()) loadConfig();
        URI uri = URI.create(url);
        String base = properties.getProperty("api_base_url", "");
        if (base.isEmpty()) return uri;
        URI baseURI = URI.create(base);
        // The scheme and host:port come from the base, while the path and query come from the
        // original URL. Any path in the base is dropped.
        return URI.create(baseURI.getScheme() + "://" + baseURI.getRawAuthority() + uri.getRawPath()
                + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
    }

    public static Path getTextureFolder() {
        return FMLPaths.CONFIGDIR.get().resolve(CONFIG_PATH_NAME).resolve("textures");
    }

    public static Path getCustomTexture(String fileName) {
        Path texturePath = getTextureFolder().resolve(fileName);
        // Returns null when the file does not exist, so callers can fall back to a default
        // texture.
        return Files.exists(texturePath) ? texturePath : null;
    }

    public static boolean getSetupComplete() {
        // parseBoolean is true only for "true" in any case. Every other value, including a typo,
        // counts as false.
        return Boolean.parseBoolean(properties.getProperty("setup_complete", "false"));
    }

    public static void markSetupComplete() {
        try {
            // The value is written first and then loaded, because setConfigValue does not update
            // memory. Any failure is ignored.
            setConfigValue("setup_complete", "true");
            loadConfig(); // Reloads the config
        } catch (Exception e) {
        }
    }

    // ------- Config Menu Settings ------

    public static void resetAPIConfig() {
        // Overwrites the whole file, including companion_mode and the toggles, not only the API
        // keys.
        Path configPath = FMLPaths.CONFIGDIR.get()
                .resolve(CONFIG_PATH_NAME)
                .resolve(CONFIG_FILE_NAME);

        try {
            // Ensure parent dirs exist
            Files.createDirectories(configPath.getParent());

            // Copy default config from resources
            try (InputStream in = ModConfig.class.getResourceAsStream("/config/mod.properties")) {
                if (in == null) {
                    // This exception is not an IOException, so it escapes the catch below and
                    // reaches the caller.
                    throw new IllegalStateException("Default config resource not found");
                }
                Files.copy(in, configPath, StandardCopyOption.REPLACE_EXISTING);
                System.out.println("Config reset to defaults: " + configPath);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reload into memory
        loadConfig();
    }

    public static boolean getTTSEnabled() {
        return Boolean.parseBoolean(properties.getProperty("enable_TTS", "true"));
    }

    public static boolean getSTTEnabled() {
        return Boolean.parseBoolean(properties.getProperty("enable_voice_input", "true"));
    }

    public static boolean getImageAnalysisEnabled() {
        return Boolean.parseBoolean(properties.getProperty("enable_image_analysis", "true"));
    }

    public static int getForceResponseCooldown() {
        // A value that is not an integer makes parseInt throw NumberFormatException.
        return Integer.parseInt(properties.getProperty("force_response_cooldown", "30"));
    }
    public static String getCompanionMode() {
        return(properties.getProperty("companion_mode", "in_game"));
    }

    /**
     * Each setting is a separate read and rewrite of the file, and the in-memory values are not
     * reloaded. An exception is swallowed, but it stops the writes that follow it.
     */
    public static void UpdateSettings(boolean enableTTS, boolean enableSTT, boolean enableImageAnalysis, int responseCooldown, String companionMode) {
        try {
            setConfigValue("enable_TTS", String.valueOf(enableTTS));
            setConfigValue("enable_voice_input", String.valueOf(enableSTT));
            setConfigValue("enable_image_analysis", String.valueOf(enableImageAnalysis));
            setConfigValue("force_response_cooldown", String.valueOf(responseCooldown));

            // The menu label "IN GAME" maps to "in_game". Other values are only lowercased, so
            // "Spectator" becomes "spectator".
            if (companionMode.equalsIgnoreCase("IN GAME")){
                companionMode = "in_game";
            }

            setConfigValue("companion_mode", companionMode.toLowerCase());

            // Resets setup_complete to false after a settings change.
            setConfigValue("setup_complete", "false");
        } catch (Exception e) {
        }
    }

}
