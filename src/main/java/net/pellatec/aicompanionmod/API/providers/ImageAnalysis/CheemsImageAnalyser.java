/*
 * Sends an image and a prompt to the Cheems gateway's image route and returns the answer as a
 * string future. AnalyseImage builds one JSON body from the user ID, the signed-in player's name,
 * the prompt and the Base64 image, then posts it asynchronously. Each outcome becomes a string:
 * the reply's text field on HTTP 200, or a readable error on a bad status or bad JSON. If the
 * request never completes, the result is null. The user ID sits in a static field shared by all
 * instances, so AnalyseImage and testConnection both send whatever ID was stored last.
 */
package net.pellatec.aicompanionmod.API.providers.ImageAnalysis;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;

import net.pellatec.aicompanionmod.API.ImageAnalysisProvider;
import net.pellatec.aicompanionmod.API.providers.CheemsAPIConnectionTester;
import net.pellatec.aicompanionmod.ModConfig;
import net.pellatec.aicompanionmod.ModLogging;
import net.minecraft.client.Minecraft;

import org.apache.logging.log4j.Logger;

public class CheemsImageAnalyser implements ImageAnalysisProvider {
    private static Logger LOGGER = ModLogging.getLogger();
    /**
     * Passed through ModConfig.apiURI each time a request is built, and never used directly as the
     * URI.
     */
    private static final String ENDPOINT = "https://llm-gateway.example/api/image/analyse";
    private static final Gson gson = new Gson();
    /**
     * One client is shared by every instance, and sendAsync on it does not block the calling
     * thread.
     */
    private static final HttpClient client = HttpClient.newHttpClient();
    /**
     * Static, as in the other Cheems providers: the last constructed instance sets the user ID.
     */
    private static String userID;

    public CheemsImageAnalyser(String userID) {
        CheemsImageAnalyser.userID = userID;
    }

    @Override
    public CompletableFuture<String> AnalyseImage(byte[] imageBytes, String text) {
        JsonObject root = new JsonObject();
        // Read on every call, so the payload names whoever is signed in at that moment. This needs
        // the Minecraft client instance to exist.
        String username = Minecraft.getInstance().getUser().getName();
        root.addProperty("userId", userID);
        root.addProperty("minecraftUsername", username);
        root.addProperty("prompt", text);
        // Base64 turns the raw bytes into text that fits in a JSON string and makes it about a
        // third larger, so 300000 bytes become 400000 characters.
        root.addProperty("image", Base64.getEncoder().encodeToString(imageBytes));

        // If no response arrives within the 25-second limit, the send fails and the exceptionally
        // branch below yields null.
        HttpRequest request = HttpRequest.newBuilder()
                .uri(ModConfig.apiURI(ENDPOINT))
                .timeout(Duration.ofSeconds(25))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(gson.toJson(root)))
                .build();
        LOGGER.info("CheemsImageAnalyser-Analysing Image");

        return client.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    // Only status 200 counts as success. Any other status, including other 2xx
                    // codes, goes to the error branch with the body quoted.
                    if (response.statusCode() == 200) {
                        try {
                            // Expects a top-level text field. A missing field makes get return
                            // null, so getAsString throws, and the catch turns that into an error
                            // string.
                            String analysis = gson.fromJson(response.body(), JsonObject.class).get("text").getAsString();
                            LOGGER.info("CheemsImageAnalyser-Succesfully Analysed Image. Analysis: {}", analysis);
                            return analysis;
                        } catch (Exception e) {
                            LOGGER.error("CheemsImageAnalyser-Error Parsing JSON Response {}", e.getMessage());
                            return "Error parsing JSON: " + e.getMessage();
                        }
                    } else {
                        LOGGER.error("CheemsImageAnalyser-Error Receiving Response: {}{}", response.statusCode(), response.body());
                        // The error is returned as a normal result rather than failing the future,
                        // so callers can only tell it from an analysis by its text.
                        return "CheemsAPI Error: " + response.statusCode() + " - " + response.body();
                    }
                })
                .exceptionally(e -> {
                    // Connection failures and timeouts land here. The future then completes with
                    // null instead of an exception, so callers need a null check.
                    LOGGER.error("CheemsImageAnalyser-Error Sending Request {}", e.getMessage());
                    return null;
                });
    }

    @Override
    public String getDisplayName() {
        return "CheemsAPI";
    }

    @Override
    public CompletableFuture<String> testConnection() {
        // Uses the static ID, so the check covers whichever ID the most recent constructor stored.
        return CheemsAPIConnectionTester.testConnection(userID);
    }
}
