/*
 * Asks a vision model on the local Ollama server to describe an image and returns the answer as a
 * string future. AnalyseImage packs the model ID, the prompt and one Base64 image into a
 * non-streaming generate request. It then turns a 200 reply's response field, a bad status or
 * unparsable JSON into a string, and a failed send into null. testConnection reuses OllamaLLM's
 * model check, so the check sends no image.
 */
package net.pellatec.aicompanionmod.API.providers.ImageAnalysis;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;

import net.pellatec.aicompanionmod.API.ImageAnalysisProvider;
import net.pellatec.aicompanionmod.API.providers.LLM.OllamaLLM;
import net.pellatec.aicompanionmod.ModConfig;
import net.pellatec.aicompanionmod.ModLogging;

import org.apache.logging.log4j.Logger;

/**
 * Sends the prompt and the Base64 PNG to the local Ollama server's generate route.
 */
public class OllamaImageAnalyser implements ImageAnalysisProvider {
    private static Logger LOGGER = ModLogging.getLogger();
    private static final String ENDPOINT = "http://localhost:11434/api/generate";
    private static final Gson gson = new Gson();
    /**
     * One client is shared by every instance, and sendAsync on it does not block the calling
     * thread.
     */
    private static final HttpClient client = HttpClient.newHttpClient();

    /**
     * Sent as the model field, and handed to OllamaLLM for the connection test.
     */
    private final String modelID;

    public OllamaImageAnalyser(String modelID) {
        this.modelID = modelID;
    }

    @Override
    public CompletableFuture<String> AnalyseImage(byte[] imageBytes, String text) {
        // The images field is an array even for a single picture, so the one encoded image is
        // wrapped in it.
        JsonArray images = new JsonArray();
        images.add(Base64.getEncoder().encodeToString(imageBytes));
        JsonObject root = new JsonObject();
        root.addProperty("model", modelID);
        root.addProperty("prompt", text);
        root.add("images", images);
        // With streaming off, the server answers with a single JSON object whose response field
        // holds the whole text, which the parsing below depends on.
        root.addProperty("stream", false);

        // The 60-second limit matches OllamaLLM's chat request. A request that runs past it ends
        // in the exceptionally branch with null.
        HttpRequest request = HttpRequest.newBuilder()
                .uri(ModConfig.apiURI(ENDPOINT))
                .timeout(Duration.ofSeconds(60))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(gson.toJson(root)))
                .build();
        LOGGER.info("OllamaImageAnalyser-Analysing Image");

        return client.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    if (response.statusCode() == 200) {
                        try {
                            // A missing response field makes get return null, so getAsString
                            // throws, and the catch reports that as a parse error.
                            String analysis = gson.fromJson(response.body(), JsonObject.class).get("response").getAsString();
                            LOGGER.info("OllamaImageAnalyser-Succesfully Analysed Image. Analysis: {}", analysis);
                            return analysis;
                        } catch (Exception e) {
                            LOGGER.error("OllamaImageAnalyser-Error Parsing JSON Response {}", e.getMessage());
                            return "Error parsing JSON: " + e.getMessage();
                        }
                    } else {
                        LOGGER.error("OllamaImageAnalyser-Error Receiving Response: {}{}", response.statusCode(), response.body());
                        // Non-200 replies come back as an ordinary string headed by the display
                        // name, not as a failed future.
                        return getDisplayName() + "Error: " + response.statusCode() + " - " + response.body();
                    }
                })
                .exceptionally(e -> {
                    // Refused connections, timeouts and other send failures all complete the
                    // future with null.
                    LOGGER.error("OllamaImageAnalyser-Error Sending Request {}", e.getMessage());
                    return null;
                });
    }

    @Override
    public String getDisplayName() {
        return "Ollama";
    }

    /**
     * The same check as the Ollama LLM: the server is running and has the model.
     */
    @Override
    public CompletableFuture<String> testConnection() {
        // A fresh OllamaLLM is built on each call. It carries only the model ID, so nothing else
        // passes between the two classes.
        return new OllamaLLM(modelID).testConnection();
    }
}
