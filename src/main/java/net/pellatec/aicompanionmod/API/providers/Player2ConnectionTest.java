/*
 * Tests whether the local Player2 app answers chat completion requests. testConnection posts a
 * fixed one-message prompt with the game key in a header and a 5-second timeout. It maps the
 * result to "Success" for HTTP 200 or to an error string. buildJsonBody supplies the body, which
 * holds only the messages array.
 */
package net.pellatec.aicompanionmod.API.providers;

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

import net.pellatec.aicompanionmod.ModConfig;

public class Player2ConnectionTest {
    private static final String REQUEST_ENDPOINT = "http://127.0.0.1:4315/v1/chat/completions";
    /**
     * Sent unchanged as the player2-game-key header on each test request.
     */
    private static final String GAME_ID = "YOUR_PLAYER2_GAME_KEY";
    private static final Gson gson = new Gson();
    private static final HttpClient client = HttpClient.newHttpClient();

    public static CompletableFuture<String> testConnection() {
        List<Map<String, String>> prompt = List.of(
                Map.of("role", "user", "content", "This is a test. Reply yes if you can see this.")
        );
        String body = buildJsonBody(prompt);

        HttpRequest request = HttpRequest.newBuilder()
                .uri(ModConfig.apiURI(REQUEST_ENDPOINT))
                .timeout(Duration.ofSeconds(5))
                .header("Content-Type", "application/json")
                .header("player2-game-key", GAME_ID)
                .POST(HttpRequest.BodyPublishers.ofString(body))
                .build();

        return client.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    // The reply content is not examined; any 200 status counts as success.
                    if (response.statusCode() == 200) {
                        return "Success";
                    } else {
                        // This appends the response object's string form, not its body.
                        return "Player2 Error: " + response.statusCode() + " - " + response;
                    }
                })
                .exceptionally(e -> {
                    // Failures arrive wrapped, so the cause is tested. A refused connection is
                    // checked first; it means nothing is listening at the endpoint, hence the hint
                    // to open the app.
                    if (e.getCause() instanceof ConnectException) {
                        return "Error: Failed to connect to Player2. Please verify you have the app open.";
                    } else if (e.getCause() instanceof HttpTimeoutException) {
                        return "Error: 500 - Connection timed out";
                    } else {
                        return "Player2 Error: " + e.getMessage();
                    }
                });
    }

    /**
     * Copies each map's "role" and "content" into a JSON object, in list order, under a top-level
     * "messages" array.
     */
    private static String buildJsonBody(List<Map<String, String>> messagesList) {
        JsonObject root = new JsonObject();
        JsonArray messages = new JsonArray();
        for (Map<String, String> msg : messagesList) {
            JsonObject obj = new JsonObject();
            obj.addProperty("role", msg.get("role"));
            obj.addProperty("content", msg.get("content"));
            messages.add(obj);
        }
        root.add("messages", messages);
        return gson.toJson(root);
    }
}
