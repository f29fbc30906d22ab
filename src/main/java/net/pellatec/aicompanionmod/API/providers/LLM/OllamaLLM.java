/*
 * Chats with a model on the local Ollama server and checks that the server has that model.
 * makeRequest turns the caller's role/content maps into a non-streaming chat request. It completes
 * with the reply's message.content, with an error string for a bad status, or with null if the
 * send fails. testConnection posts only the model ID to the show route under a 5-second limit and
 * turns each outcome into a short message for the player. Each instance holds just the model ID,
 * while the HTTP client and Gson are static and shared.
 */
package net.pellatec.aicompanionmod.API.providers.LLM;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.ConnectException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.pellatec.aicompanionmod.API.LLMProvider;
import net.pellatec.aicompanionmod.ModConfig;
import net.pellatec.aicompanionmod.ModLogging;

import org.apache.logging.log4j.Logger;

/**
 * Chat through the Ollama server on the local machine, so a refused connection means the app is
 * not running.
 */
public class OllamaLLM implements LLMProvider {
    private static Logger LOGGER = ModLogging.getLogger();
    private static final String ENDPOINT = "http://localhost:11434/api/chat";
    /**
     * Used only by testConnection. This route returns the model's details without generating
     * anything.
     */
    private static final String SHOW_ENDPOINT = "http://localhost:11434/api/show";
    private static final Gson gson = new Gson();
    private static final HttpClient client = HttpClient.newHttpClient();

    /**
     * Sent with both the chat request and the show request.
     */
    private final String modelID;

    public OllamaLLM(String modelID) {
        this.modelID = modelID;
    }

    @Override
    public CompletableFuture<String> makeRequest(List<Map<String, String>> messages) {
        JsonObject root = new JsonObject();
        root.addProperty("model", modelID);
        // Without this the server answers with one JSON object per token.
        root.addProperty("stream", false);
        JsonArray messageArray = new JsonArray();
        // Only role and content are copied from each map, in list order, and other keys are
        // ignored. An empty list sends an empty messages array.
        for (Map<String, String> msg : messages) {
            JsonObject obj = new JsonObject();
            obj.addProperty("role", msg.get("role"));
            obj.addProperty("content", msg.get("content"));
            messageArray.add(obj);
        }
        root.add("messages", messageArray);

        // A local model can take long to load, so the timeout is longer than the remote ones.
        HttpRequest request = HttpRequest.newBuilder()
                .uri(ModConfig.apiURI(ENDPOINT))
                .timeout(Duration.ofSeconds(60))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(gson.toJson(root)))
                .build();
        LOGGER.info("OllamaLLM-Prompting Response");

        return client.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    if (response.statusCode() == 200) {
                        // parseResponse catches its own failures, so a 200 with an unexpected body
                        // still completes normally, carrying an error string.
                        String content = parseResponse(response.body());
                        LOGGER.info("OllamaLLM-Succesfully Received Response. Message: {}", content);
                        return content;
                    } else {
                        LOGGER.error("OllamaLLM-Error Receiving Response: {}{}", response.statusCode(), response.body());
                        // Non-200 replies are returned as an ordinary string headed by the display
                        // name, with the raw body attached.
                        return getDisplayName() + "Error: " + response.statusCode() + " - " + response.body();
                    }
                })
                .exceptionally(e -> {
                    // Refused connections, timeouts and other send failures all complete the
                    // future with null. Only testConnection tells them apart.
                    LOGGER.error("OllamaLLM-Error Sending Request {}", e.getMessage());
                    return null;
                });
    }

    @Override
    public String getDisplayName() {
        return "Ollama";
    }

    /**
     * Asks the server about the model instead of running it, so the test is quick even when the
     * model is not loaded yet. Finishes with "Success" on HTTP 200, or with a readable error.
     */
    @Override
    public CompletableFuture<String> testConnection() {
        JsonObject root = new JsonObject();
        root.addProperty("model", modelID);

        // A server that does not answer within 5 seconds ends in the HttpTimeoutException branch
        // below.
        HttpRequest request = HttpRequest.newBuilder()
                .uri(ModConfig.apiURI(SHOW_ENDPOINT))
                .timeout(Duration.ofSeconds(5))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(gson.toJson(root)))
                .build();

        return client.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    if (response.statusCode() == 200) {
                        return "Success";
                    } else {
                        // Ollama's error body is {"error": "..."}; a model that is not installed
                        // gets a 404.
                        JsonObject jsonResponse = gson.fromJson(response.body(), JsonObject.class);
                        // A body that is not JSON, or that has no error field, throws inside
                        // thenApply. That exception reaches the exceptionally branch and lands in
                        // its last case.
                        String error = jsonResponse.get("error").getAsString();
                        // The 404 check runs after parsing, so even a 404 body must parse before
                        // its text is replaced.
                        if (response.statusCode() == 404) {
                            error = "Incorrect model ID provided, or the model is not installed";
                        }
                        return getDisplayName() + "Error: " + response.statusCode() + " - " + error;
                    }
                })
                .exceptionally(e -> {
                    // sendAsync failures arrive wrapped in a CompletionException, so the real
                    // cause is read through getCause. A ConnectException means nothing accepted
                    // the connection on the server's port.
                    if (e.getCause() instanceof ConnectException) {
                        return "Error: Failed to connect to Ollama. Please verify you have the app open.";
                    } else if (e.getCause() instanceof HttpTimeoutException) {
                        // Reported with the same 500 wording as OpenAILLM, even though no response
                        // arrived.
                        return "Error: 500 - Connection timed out";
                    } else {
                        // Any other cause, including a parse failure from the error branch above,
                        // is shown with the wrapper's message after the display name.
                        return getDisplayName() + "Error: " + e.getMessage();
                    }
                });
    }

    /**
     * Returns message.content, or an error string if parsing fails. It never throws.
     */
    private static String parseResponse(String jsonBody) {
        try {
            JsonObject jsonResponse = gson.fromJson(jsonBody, JsonObject.class);
            // For a body like {"message":{"role":"assistant","content":"Hi"}}, this returns Hi. A
            // missing message object makes getAsJsonObject return null, so the chained get throws
            // and the catch handles it.
            return jsonResponse.getAsJsonObject("message").get("content").getAsString();
        } catch (Exception e) {
            LOGGER.error("OllamaLLM-Error Parsing JSON Response {}", e.getMessage());
            return "Error parsing JSON: " + e.getMessage();
        }
    }
}
