/*
 * Checks whether a user ID is accepted by the Cheems verification service, and serves as the
 * connection test for the Cheems providers. testConnection posts the ID and the logged-in
 * Minecraft username as JSON. It turns every outcome of the request, including transport failures,
 * into one status string: "Success" for HTTP 200 and a readable error otherwise.
 */
package net.pellatec.aicompanionmod.API.providers;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import net.pellatec.aicompanionmod.ModConfig;
import net.minecraft.client.Minecraft;

public class CheemsAPIConnectionTester {
    private static final String VERIFICATION_ENDPOINT = "https://llm-gateway.example/api/verify-username";
    private static final Gson gson = new Gson();
    private static final HttpClient client = HttpClient.newHttpClient();

    /**
     * Callers must read the returned text, not the future's state, to learn the result, because
     * the stages below complete the future normally on each path.
     */
    public static CompletableFuture<String> testConnection(String userID) {

        JsonObject root = new JsonObject();
        String username = Minecraft.getInstance().getUser().getName();

        root.addProperty("userId", userID);
        root.addProperty("minecraftUsername", username);
        HttpRequest request = HttpRequest.newBuilder()
                .uri(ModConfig.apiURI(VERIFICATION_ENDPOINT))
                .timeout(Duration.ofSeconds(25))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(gson.toJson(root)))
                .build();

        return client.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    if (response.statusCode() == 200) {
                        return "Success";
                    } else {
                        // If the body is not JSON or has no "error" member, the exception thrown
                        // here skips to the exceptionally stage, which reports it as a CheemsAPI
                        // Error.
                        JsonObject jsonResponse = gson.fromJson(response.body(), JsonObject.class);
                        String error = jsonResponse.get("error").getAsString();
                        // The overrides run in order, so later ones win: a 401 with an empty ID
                        // reports the missing ID, and a 403 replaces both.
                        if (response.statusCode() == 401){
                            error = "The UserID you have provided is invalid";
                        }
                        if (userID.equals("")){
                            error = "You did not provide a UserID";
                        }
                        if (response.statusCode() == 403){
                            error = "You have enabled authentication and did not whitelist your username on your account.";
                        }
                        return "CheemsAPI Error: " + response.statusCode() + " - " + error;
                    }
                })
                .exceptionally(e -> {
                    // Failures from sendAsync and from the stage above arrive wrapped in a
                    // CompletionException, so the underlying exception is read from getCause.
                    if (e.getCause() instanceof HttpTimeoutException) {
                        return "Error: 500 - Connection timed out";
                    } else {
                        return "CheemsAPI Error: " + e.getMessage();
                    }
                });

    }

}
