/*
 * Fills EntityResponseController.systemPrompt with prompt text. It first tries a remote copy over
 * HTTP. When that yields no usable body or throws, it reads a bundled resource instead. If even
 * that read fails, it uses a fixed one-sentence prompt, so every call ends with systemPrompt
 * assigned.
 */
package net.pellatec.aicompanionmod;

import java.io.InputStream;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import net.pellatec.aicompanionmod.entity.custom.EntityResponseController;

public class PromptSyncManager {

    /**
     * The calling thread blocks until a reply arrives or the 3-second connect or request timeout
     * ends the wait.
     */
    public static void fetchPrompt() {
        String REMOTE_PROMPT_URL = "https://raw.githubusercontent.com/example-user/companion-data/main/prompt_multiplayerss.md";
        System.out.println("Fetching remote prompt...");
        try {
            HttpClient client = HttpClient.newBuilder()
                    .connectTimeout(Duration.ofSeconds(3))
                    .build();

            HttpRequest request = HttpRequest.newBuilder()
                    .uri(ModConfig.apiURI(REMOTE_PROMPT_URL))
                    .timeout(Duration.ofSeconds(3))
                    .GET()
                    .build();

            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            // A 200 response whose body is only whitespace counts as a failure, so a blank remote
            // file never replaces the prompt.
            if (response.statusCode() == 200 && !response.body().trim().isEmpty()) {
                System.out.println("Remote prompt loaded.");
                EntityResponseController.systemPrompt = response.body();
            } else {
                System.out.println("Remote prompt fetch failed, status: " + response.statusCode());
                EntityResponseController.systemPrompt = loadLocalPrompt();
            }
        } catch (Exception e) {
            System.out.println("Remote prompt fetch failed: " + e.getMessage());
            EntityResponseController.systemPrompt = loadLocalPrompt();
        }
    }
    private static String loadLocalPrompt() {
        System.out.println("Loading local prompt...");
        // getResourceAsStream gives null when the resource is missing. readAllBytes then throws,
        // and the catch below returns the fixed fallback text.
        try (InputStream stream = PromptSyncManager.class.getResourceAsStream("/assets/aicompanionmod/prompts/actionless_prompt.md")) {
            System.out.println("Local prompt loaded.");
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            System.out.println("Failed to load local prompt: " + e.getMessage());
            return "You are an AI companion.";
        }
    }
}
