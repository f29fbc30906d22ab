/*
 * Sends chat conversations to the Cheems completion service and returns the reply text.
 * makeRequest turns the role/content message maps into a JSON body that also carries the user ID
 * and the Minecraft username, then posts it. A 200 response resolves to its "text" field, other
 * statuses resolve to an error string, and transport failures resolve to null. The user ID is a
 * static field written by the constructor, so every instance reads the value from the most recent
 * construction. testConnection hands that same value to CheemsAPIConnectionTester.
 */
package net.pellatec.aicompanionmod.API.providers.LLM;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.pellatec.aicompanionmod.API.LLMProvider;
import net.pellatec.aicompanionmod.API.providers.CheemsAPIConnectionTester;
import net.pellatec.aicompanionmod.ModConfig;
import net.pellatec.aicompanionmod.ModLogging;
import net.minecraft.client.Minecraft;

import org.apache.logging.log4j.Logger;

public class CheemsLLM implements LLMProvider {
    private static Logger LOGGER = ModLogging.getLogger();
    private static final String ENDPOINT = "https://llm-gateway.example/api/chat/completion";
    private static final Gson gson = new Gson();
    private static final HttpClient client = HttpClient.newHttpClient();
    private static String userID;

    public CheemsLLM(String userID){
        CheemsLLM.userID = userID;
    }

    @Override
    public CompletableFuture<String> makeRequest(List<Map<String, String>> messages) {
        String jsonBody = buildJsonBody(messages);

        HttpRequest request = HttpRequest.newBuilder()
                .uri(ModConfig.apiURI(ENDPOINT))
                .timeout(Duration.ofSeconds(25))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(jsonBody))
                .build();
        // The phrase check only tells summarisation prompts apart from normal chat prompts for
        // logging; the request is the same either way.
        if (jsonBody.contains("memory module for an AI")) {
            LOGGER.info("CheemsLLM-Summarising Context");
        }else{
            LOGGER.info("CheemsLLM-Prompting Response");
        }

        // Non-200 statuses resolve normally with an error string that includes the raw body, so a
        // failure shows only in the returned text.
        return client.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    if (response.statusCode() == 200) {
                        if (jsonBody.contains("memory module for an AI")) {
                            LOGGER.info("CheemsLLM-Succesfully Summarised Context. Summary: {}",parseResponse(response.body()));
                        }else{
                            LOGGER.info("CheemsLLM-Succesfully Received Response. Message: {}",parseResponse(response.body()));
                        }
                        return parseResponse(response.body());
                    } else {
                        LOGGER.error("CheemsLLM-Error Receiving Response: {}{}",response.statusCode(),response.body());
                        return "CheemsAPI Error: " + response.statusCode() + " - " + response.body();
                    }
                })
                .exceptionally(e -> {
                    LOGGER.error("CheemsLLM-Error Sending Request {}",e.getMessage());
                    // A failed send resolves the future with null instead of completing it
                    // exceptionally, so callers must handle a null reply.
                    return null;
                });
    }

    /**
     * Each map contributes only its "role" and "content" entries, in list order; any other keys
     * are ignored.
     */
    private static String buildJsonBody(List<Map<String, String>> messagesList) {
        JsonObject root = new JsonObject();
        String username = Minecraft.getInstance().getUser().getName();

        root.addProperty("userId", userID);
        root.addProperty("minecraftUsername", username);

        JsonArray messageArray = new JsonArray();
        for (Map<String, String> msg : messagesList) {
            JsonObject obj = new JsonObject();
            obj.addProperty("role", msg.get("role"));
            obj.addProperty("content", msg.get("content"));
            messageArray.add(obj);
        }
        root.add("messages", messageArray);
        return gson.toJson(root);
    }

    @Override
    public String getDisplayName() {
        return "CheemsAPI";
    }

    @Override
    public CompletableFuture<String> testConnection() {
        return CheemsAPIConnectionTester.testConnection(userID);
    }

    /**
     * Parse failures, including a missing "text" member, come back as an error string instead of
     * an exception, so the success stage above always yields text.
     */
    private static String parseResponse(String jsonBody) {
        try {
            JsonObject jsonResponse = gson.fromJson(jsonBody, JsonObject.class);
            return jsonResponse.get("text").getAsString();
        } catch (Exception e) {
            LOGGER.error("CheemsLLM-Error Parsing JSON Response {}",e.getMessage());
            return "Error parsing JSON: " + e.getMessage();
        }
    }

}
