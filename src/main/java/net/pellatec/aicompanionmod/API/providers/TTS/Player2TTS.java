package net.pellatec.aicompanionmod.API.providers.TTS;

import com.google.gson.Gson;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;

import net.pellatec.aicompanionmod.API.TTSProvider;
import net.pellatec.aicompanionmod.API.providers.Player2ConnectionTest;
import net.pellatec.aicompanionmod.ModConfig;
import net.pellatec.aicompanionmod.entity.custom.EventPriorityQueue;
import net.pellatec.aicompanionmod.tts.AudioStreamer;

public class Player2TTS implements TTSProvider {

    private static final String REQUEST_ENDPOINT = "http://127.0.0.1:4315/v1/tts/speak";
    /**
     * Sent as the player2-game-key header on every speak request.
     */
    private static final String GAME_ID = "YOUR_PLAYER2_GAME_KEY";
    private static final HttpClient client = HttpClient.newHttpClient();
    private static final Gson gson = new Gson();

    /**
     * Fixed at construction and placed as the single entry of voice_ids in every request.
     */
    private String voiceId;
    public Player2TTS(String voiceId) {
        this.voiceId = voiceId;
    }

    @Override
    public CompletableFuture<Void> streamTextToSpeech(String text, AudioStreamer streamer, String voiceID) {

        // text is inserted as an escaped JSON string literal
        String jsonBody = """
                {
                  "advanced_voice": {},
                  "audio_format": "mp3",
                  "play_in_app": true,
                  "speed": 1,
                  "text": %s,
                  "voice_gender": "female",
                  "voice_ids": [
                    "%s"
                  ],
                  "voice_language": "en_US"
                }
                """.formatted(gson.toJson(text), voiceId);

        HttpRequest request = HttpRequest.newBuilder()
                .uri(ModConfig.apiURI(REQUEST_ENDPOINT))
                .header("Content-Type", "application/json")
                .header("player2-game-key", GAME_ID)
                .POST(HttpRequest.BodyPublishers.ofString(jsonBody))
                .build();

        // The reply body is read as a string and always printed, and a non-200 status is also
        // printed to stderr with its body.
        return client.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenAccept(response -> {
                    System.out.println(response.body());
                    if (response.statusCode() != 200) {
                        System.err.println("TTS Error: " + response.statusCode()
                                + " | " + response.body());
                    }
                })
                .exceptionally(e -> {
                    // Returning null here lets the chain continue, so the thenRun below runs after
                    // failures as well as after successes.
                    System.err.println("TTS Request Exception: " + e.getMessage());
                    e.printStackTrace();
                    return null;
                })
                // The app plays the speech itself, so the speaking flag is cleared once it has answered.
                .thenRun(() -> EventPriorityQueue.speaking = false);
    }

    //get display name
    @Override
    public String getDisplayName(){ return "Player2";}

    //test connection
    @Override
    public CompletableFuture<String> testConnection() {
        // This is the same tester that the Player2 speech-to-text provider uses.
        return Player2ConnectionTest.testConnection();
    }
}
