package net.pellatec.aicompanionmod.API.providers.LLM;

import java.net.http.HttpRequest;
import java.util.concurrent.CompletableFuture;

import net.pellatec.aicompanionmod.API.providers.Player2ConnectionTest;

/**
 * Chat completions through the Player2 app on the local machine, which takes OpenAI's request with
 * its game key instead of an API key and picks the model itself.
 */
public class Player2LLM extends OpenAILLM {

    /**
     * The Player2 app's local OpenAI-compatible route.
     */
    private static final String REQUEST_ENDPOINT = "http://127.0.0.1:4315/v1/chat/completions";
    private static final String GAME_ID = "YOUR_PLAYER2_GAME_KEY";

    public Player2LLM() {
        // No key or model ID. The key is never sent because authorise is overridden, and the app
        // chooses the model.
        super(null, null, REQUEST_ENDPOINT);
    }

    @Override
    protected HttpRequest.Builder authorise(HttpRequest.Builder builder) {
        // The game key replaces the Authorization header entirely.
        return builder.header("player2-game-key", GAME_ID);
    }

    @Override
    public String getDisplayName() {
        return "Player2";
    }

    @Override
    public CompletableFuture<String> testConnection() {
        return Player2ConnectionTest.testConnection();
    }
}
