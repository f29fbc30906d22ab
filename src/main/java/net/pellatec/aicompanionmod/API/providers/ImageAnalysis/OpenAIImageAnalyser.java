/*
 * Asks an OpenAI chat model to describe an image and returns the answer as a string future.
 * AnalyseImage nests the prompt and the image into the chat completion message shape, with a text
 * part followed by an image part. It posts this with the API key as a Bearer token and reads
 * choices[0].message.content from a 200 reply. Any other status or unparsable JSON becomes an
 * error string, and a failed send becomes null, instead of a failed future. testConnection hands
 * the same key and model to OpenAILLM, so the check sends no image.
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
import net.pellatec.aicompanionmod.API.providers.LLM.OpenAILLM;
import net.pellatec.aicompanionmod.ModConfig;
import net.pellatec.aicompanionmod.ModLogging;

import org.apache.logging.log4j.Logger;

/**
 * Sends the prompt and the PNG, as a data URL, in one user message of a chat completion.
 */
public class OpenAIImageAnalyser implements ImageAnalysisProvider {
    private static Logger LOGGER = ModLogging.getLogger();
    /**
     * Passed through ModConfig.apiURI each time a request is built, and never used directly as the
     * URI.
     */
    private static final String ENDPOINT = "https://api.openai.com/v1/chat/completions";
    private static final Gson gson = new Gson();
    /**
     * One client is shared by every instance, and sendAsync on it does not block the calling
     * thread.
     */
    private static final HttpClient client = HttpClient.newHttpClient();

    /**
     * Used only in this request's Authorization header and passed on to OpenAILLM for the test.
     */
    private final String apiKey;
    private final String modelID;

    public OpenAIImageAnalyser(String apiKey, String modelID) {
        this.apiKey = apiKey;
        this.modelID = modelID;
    }

    @Override
    public CompletableFuture<String> AnalyseImage(byte[] imageBytes, String text) {
        // The message content is an array of typed parts, so the prompt and the picture travel
        // together in one user message.
        JsonObject textPart = new JsonObject();
        textPart.addProperty("type", "text");
        textPart.addProperty("text", text);

        JsonObject imageURL = new JsonObject();
        // The data URL labels the bytes as PNG, so callers pass PNG-encoded image data. The result
        // reads data:image/png;base64, followed by the encoded bytes.
        imageURL.addProperty("url", "data:image/png;base64," + Base64.getEncoder().encodeToString(imageBytes));
        JsonObject imagePart = new JsonObject();
        imagePart.addProperty("type", "image_url");
        imagePart.add("image_url", imageURL);

        // Text goes first and the image second, and together they form the single user message in
        // the messages array.
        JsonArray content = new JsonArray();
        content.add(textPart);
        content.add(imagePart);
        JsonObject message = new JsonObject();
        message.addProperty("role", "user");
        message.add("content", content);
        JsonArray messages = new JsonArray();
        messages.add(message);

        JsonObject root = new JsonObject();
        root.addProperty("model", modelID);
        root.add("messages", messages);

        // The 25-second limit covers the whole exchange. A timeout surfaces in the exceptionally
        // branch as null.
        HttpRequest request = HttpRequest.newBuilder()
                .uri(ModConfig.apiURI(ENDPOINT))
                .timeout(Duration.ofSeconds(25))
                .header("Authorization", "Bearer " + apiKey)
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(gson.toJson(root)))
                .build();
        LOGGER.info("OpenAIImageAnalyser-Analysing Image");

        return client.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    if (response.statusCode() == 200) {
                        try {
                            JsonObject jsonResponse = gson.fromJson(response.body(), JsonObject.class);
                            // Reads only the first choice. An empty choices array makes get(0)
                            // throw, and a missing message or content field also throws, both
                            // caught below as parse errors.
                            String analysis = jsonResponse.getAsJsonArray("choices").get(0).getAsJsonObject()
                                    .getAsJsonObject("message").get("content").getAsString();
                            LOGGER.info("OpenAIImageAnalyser-Succesfully Analysed Image. Analysis: {}", analysis);
                            return analysis;
                        } catch (Exception e) {
                            LOGGER.error("OpenAIImageAnalyser-Error Parsing JSON Response {}", e.getMessage());
                            return "Error parsing JSON: " + e.getMessage();
                        }
                    } else {
                        LOGGER.error("OpenAIImageAnalyser-Error Receiving Response: {}{}", response.statusCode(), response.body());
                        // Non-200 replies come back as an ordinary string headed by the display
                        // name, not as a failed future.
                        return getDisplayName() + "Error: " + response.statusCode() + " - " + response.body();
                    }
                })
                .exceptionally(e -> {
                    // Refused connections, timeouts and other send failures all complete the
                    // future with null.
                    LOGGER.error("OpenAIImageAnalyser-Error Sending Request {}", e.getMessage());
                    return null;
                });
    }

    @Override
    public String getDisplayName() {
        return "OpenAI";
    }

    /**
     * The same key and model answering a chat request, with OpenAI's errors mapped as for the LLM.
     */
    @Override
    public CompletableFuture<String> testConnection() {
        // A fresh OpenAILLM is built on each call with this instance's key and model, so the test
        // checks exactly the credentials the analysis uses.
        return new OpenAILLM(apiKey, modelID).testConnection();
    }
}
