/*
 * Sends chat histories to an OpenAI-style chat completion endpoint and checks a key and model
 * against it. makeRequest and testConnection both go through buildRequest, which serialises
 * role/content maps, applies authorise and targets the instance's endpoint. A subclass can
 * therefore change the address through the protected constructor and the credential header by
 * overriding authorise. Replies are read as choices[0].message.content. A bad status becomes an
 * error string, a failed send becomes null, and the test shortens the service's error messages.
 * getDisplayName prefixes both the logs and the errors, so an override relabels both.
 */
package net.pellatec.aicompanionmod.API.providers.LLM;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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

public class OpenAILLM implements LLMProvider {
    private static Logger LOGGER = ModLogging.getLogger();
    private static final String ENDPOINT = "https://api.openai.com/v1/chat/completions";
    private static final Gson gson = new Gson();
    /**
     * One client is shared by every instance and subclass, and sendAsync on it does not block the
     * calling thread.
     */
    private static final HttpClient client = HttpClient.newHttpClient();

    /**
     * The key is sent as a Bearer token on both the chat and test requests.
     */
    private final String apiKey;
    private final String modelID;
    /**
     * Fixed per instance: the public constructor uses the OpenAI address, while subclasses pass
     * their own. Like the constant, it goes through ModConfig.apiURI before use.
     */
    private final String endpoint;

    public OpenAILLM(String apiKey, String modelID) {
        this(apiKey, modelID, ENDPOINT);
    }

    /**
     * For servers that take OpenAI's chat completion request at another address.
     */
    protected OpenAILLM(String apiKey, String modelID, String endpoint) {
        this.apiKey = apiKey;
        this.modelID = modelID;
        this.endpoint = endpoint;
    }

    /**
     * Adds the key as a Bearer token to a request.
     */
    protected HttpRequest.Builder authorise(HttpRequest.Builder builder) {
        // buildRequest calls this on a fresh builder before setting anything else, so an override
        // can add a different header or none at all.
        return builder.header("Authorization", "Bearer " + apiKey);
    }

    @Override
    public CompletableFuture<String> makeRequest(List<Map<String, String>> messages) {
        // A chat reply gets 25 seconds, while the test request uses 5.
        HttpRequest request = buildRequest(messages, Duration.ofSeconds(25));
        // Summarisation requests are recognised only by this phrase appearing in the prompt, as in
        // CheemsLLM.
        boolean summarising = messages.stream()
                .anyMatch(msg -> msg.get("content").contains("memory module for an AI"));
        // Every message needs a content key, because the check above calls contains on it and a
        // missing key throws before any request is sent. The flag changes only the log text, and
        // both kinds of request are sent and parsed the same way.
        LOGGER.info("{}LLM-{}", getDisplayName(), summarising ? "Summarising Context" : "Prompting Response");

        return client.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    if (response.statusCode() == 200) {
                        // parseResponse catches its own failures, so a 200 with an unexpected body
                        // still completes normally, carrying an error string.
                        String content = parseResponse(response.body());
                        LOGGER.info("{}LLM-Succesfully Received Response. Message: {}", getDisplayName(), content);
                        return content;
                    } else {
                        LOGGER.error("{}LLM-Error Receiving Response: {}{}", getDisplayName(), response.statusCode(), response.body());
                        // Non-200 replies are returned as an ordinary string headed by the display
                        // name, with the raw body attached.
                        return getDisplayName() + "Error: " + response.statusCode() + " - " + response.body();
                    }
                })
                .exceptionally(e -> {
                    // Every send failure, timeouts included, completes the future with null, so
                    // callers need a null check.
                    LOGGER.error("{}LLM-Error Sending Request {}", getDisplayName(), e.getMessage());
                    return null;
                });
    }

    /**
     * Builds the body {model, messages:[{role, content}, ...]} with the messages in list order,
     * copying only those two keys from each map.
     */
    private HttpRequest buildRequest(List<Map<String, String>> messagesList, Duration timeout) {
        JsonObject root = new JsonObject();
        root.addProperty("model", modelID);
        JsonArray messages = new JsonArray();
        for (Map<String, String> msg : messagesList) {
            JsonObject obj = new JsonObject();
            obj.addProperty("role", msg.get("role"));
            obj.addProperty("content", msg.get("content"));
            messages.add(obj);
        }
        root.add("messages", messages);

        // authorise gets the bare builder first, then the shared settings are applied. The address
        // is the instance's endpoint field, not the ENDPOINT constant, so subclasses reach their
        // own server.
        return authorise(HttpRequest.newBuilder())
                .uri(ModConfig.apiURI(endpoint))
                .timeout(timeout)
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(gson.toJson(root)))
                .build();
    }

    @Override
    public String getDisplayName() {
        return "OpenAI";
    }

    /**
     * Sends a one-message chat prompt. Finishes with "Success" on HTTP 200, or with OpenAI's error
     * message shortened the same way OpenAISTT does.
     */
    @Override
    public CompletableFuture<String> testConnection() {
        // Goes through the same builder as real chats, so the test checks the key, model, address
        // and credential header that makeRequest would use, under a 5-second limit.
        HttpRequest request = buildRequest(List.of(
                Map.of("role", "user", "content", "This is a test. Reply yes if you can see this.")
        ), Duration.ofSeconds(5));

        return client.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    if (response.statusCode() == 200) {
                        return "Success";
                    } else {
                        // A body that is not JSON, or that lacks error.message, throws here. The
                        // exception passes to exceptionally and comes out as the display name
                        // followed by its message.
                        JsonObject jsonResponse = gson.fromJson(response.body(), JsonObject.class);
                        String error = jsonResponse.get("error").getAsJsonObject().get("message").getAsString();
                        // The checks run in order, and each replaces the whole text, so the last
                        // match wins. For example, "Incorrect API key provided: abc" becomes just
                        // "Incorrect API key provided", while an unmatched message is kept whole.
                        if (error.contains("You didn't provide an API key")) {
                            error = "You didn't provide an API key";
                        }
                        if (error.contains("Incorrect API key provided")) {
                            error = "Incorrect API key provided";
                        }
                        if (error.contains("you must provide a model parameter")) {
                            error = "You didn't provide a model ID";
                        }
                        if (error.contains("does not exist or you do not have access to it")) {
                            error = "Incorrect model ID provided";
                        }
                        return getDisplayName() + "Error: " + response.statusCode() + " - " + error;
                    }
                })
                .exceptionally(e -> {
                    // Only a timeout gets its own text. Refused connections and every other
                    // failure report the exception message after the display name.
                    if (e.getCause() instanceof HttpTimeoutException) {
                        return "Error: 500 - Connection timed out";
                    } else {
                        return getDisplayName() + "Error: " + e.getMessage();
                    }
                });
    }

    /**
     * Returns choices[0].message.content, or an error string if parsing fails. It never throws.
     */
    private static String parseResponse(String jsonBody) {
        try {
            JsonObject jsonResponse = gson.fromJson(jsonBody, JsonObject.class);
            // Reads only the first choice. An empty choices array makes get(0) throw, which the
            // catch turns into an error string.
            return jsonResponse.getAsJsonArray("choices").get(0).getAsJsonObject()
                    .getAsJsonObject("message").get("content").getAsString();
        } catch (Exception e) {
            LOGGER.error("OpenAILLM-Error Parsing JSON Response {}", e.getMessage());
            return "Error parsing JSON: " + e.getMessage();
        }
    }
}
