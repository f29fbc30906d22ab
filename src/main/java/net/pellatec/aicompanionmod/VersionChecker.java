package net.pellatec.aicompanionmod;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

import org.apache.logging.log4j.Logger;

/**
 * Compares this mod's version with the latest one, published beside the remote prompt, and tells
 * the player in chat when a newer one is out.
 */
public class VersionChecker {
    private static Logger LOGGER = ModLogging.getLogger();
    private static final String VERSION_URL = "https://raw.githubusercontent.com/example-user/companion-data/main/version.txt";

    /**
     * Set when the check starts, so it runs once per game session however often players join.
     */
    public static boolean versionChecked = false;

    public static void checkModVersionAsync() {
        // Set before the request, so a failed or slow check is not retried this session.
        versionChecked = true;

        // A new client for each check. Both the connect and the request timeouts are three
        // seconds, so a slow host gives up quickly.
        HttpClient client = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(3))
                .build();

        HttpRequest request = HttpRequest.newBuilder()
                .uri(ModConfig.apiURI(VERSION_URL))
                .timeout(Duration.ofSeconds(3))
                .GET()
                .build();

        client.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenAccept(response -> {
                    if (response.statusCode() != 200) {
                        LOGGER.error("VersionChecker-Error Fetching Latest Version: {}", response.statusCode());
                        return;
                    }
                    // Trimmed so a trailing newline in the file does not reach the comparison.
                    String latest = response.body().trim();
                    // This and isNewer can throw, for example on a missing mods.toml entry or a
                    // non-numeric part. That ends up logged in exceptionally.
                    String current = getModVersion();
                    LOGGER.info("VersionChecker-Installed Version: {}, Latest Version: {}", current, latest);
                    if (isNewer(latest, current)) {
                        // Queued rather than sent now. CommonEvents decides when the player sees
                        // it.
                        CommonEvents.queueMessage(Component.literal("A new version of the AI Companion Mod is available: "
                                + latest + " (installed: " + current + ").").withStyle(ChatFormatting.YELLOW));
                    }
                })
                .exceptionally(e -> {
                    LOGGER.error("VersionChecker-Error Checking Version {}", e.getMessage());
                    return null;
                });
    }

    /**
     * Reads the version of the aicompanionmod entry in the mod's own mods.toml.
     */
    private static String getModVersion() {
        Config modsToml = new TomlParser().parse(VersionChecker.class.getResource("/META-INF/mods.toml"));
        List<Config> mods = modsToml.get("mods");
        for (Config mod : mods) {
            if (AiCompanionMod.MOD_ID.equals(mod.get("modId"))) {
                return mod.get("version");
            }
        }
        throw new IllegalStateException("No aicompanionmod entry in mods.toml");
    }

    /**
     * Compares dot-separated numbers from the left, so "1.10.0" is newer than "1.9.2" and a
     * missing part counts as 0.
     */
    private static boolean isNewer(String latest, String current) {
        String[] latestParts = latest.split("\\.");
        String[] currentParts = current.split("\\.");
        // "1.2" against "1.2.0" compares 1=1, 2=2, 0=0 and returns false. A part such as "0-beta"
        // throws NumberFormatException.
        for (int i = 0; i < Math.max(latestParts.length, currentParts.length); i++) {
            int latestPart = i < latestParts.length ? Integer.parseInt(latestParts[i]) : 0;
            int currentPart = i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0;
            if (latestPart != currentPart) {
                return latestPart > currentPart;
            }
        }
        return false;
    }
}
