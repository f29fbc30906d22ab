package net.pellatec.aicompanionmod.API.providers.STT;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.pellatec.aicompanionmod.API.STTProvider;
import net.pellatec.aicompanionmod.API.providers.Player2ConnectionTest;
import net.pellatec.aicompanionmod.ModConfig;
import net.pellatec.aicompanionmod.voice.STTChatEmulator;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.server.ServerLifecycleHooks;

public class Player2STT implements STTProvider{

    /**
     * Both endpoints are fixed local addresses, and each is passed through ModConfig.apiURI to
     * build the request URI.
     */
    private static final String START_ENDPOINT = "http://127.0.0.1:4315/v1/stt/start";
    private static final String STOP_ENDPOINT = "http://127.0.0.1:4315/v1/stt/stop";
    /**
     * Sent as the player2-game-key header on both the start and the stop request.
     */
    private static final String GAME_ID = "YOUR_PLAYER2_GAME_KEY";

    /**
     * One client is shared by every instance and both calls, and it is pinned to HTTP/1.1, so no
     * HTTP/2 upgrade is attempted.
     */
    private static final HttpClient client = HttpClient.newBuilder()
            .version(HttpClient.Version.HTTP_1_1)
            .build();

    @Override
    public void StartRecording() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();

        // With no running server the call does nothing and no start request is sent.
        if (server != null) {
            // Building and sending the request is queued onto the server thread, but sendAsync
            // returns at once, so that thread does not wait for the reply.
            server.execute(() -> {
                // Passes 30 as the timeout field of the start request.
                String body = "{\"timeout\": 30}";

                System.out.println("[Starting Recording] " + System.currentTimeMillis());
                System.out.println("Start requested on thread: " + Thread.currentThread().getName());

                HttpRequest request = HttpRequest.newBuilder()
                        .uri(ModConfig.apiURI(START_ENDPOINT))
                        .header("Content-Type", "application/json")
                        .header("player2-game-key", GAME_ID)
                        .POST(HttpRequest.BodyPublishers.ofString(body))
                        .build();

                // The start reply carries no transcript, so it is only logged with its status,
                // headers and body, and a non-2xx status is not treated as an error here.
                client.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                        .thenAccept(response -> {
                            System.out.println("[StartRecording] callback on: " + Thread.currentThread().getName());
                            System.out.println("status=" + response.statusCode());
                            System.out.println("headers=" + response.headers().map());

                            String responsebody = response.body();
                            System.out.println("body: >>>\n" + responsebody + "\n<<<");

                        })
                        .exceptionally(e -> {
                            // Send failures land here, and returning null completes the chain
                            // normally, so nothing propagates to the caller.
                            System.err.println("StartRecording failed:");
                            e.printStackTrace();
                            return null;
                        });
            });
        }
    }
    @Override
    public void StopRecording() {
        System.out.println("[Stopping Recording] " + System.currentTimeMillis());

        // Unlike StartRecording, this request is built and sent on the calling thread and does not
        // check for a running server.
        HttpRequest request = HttpRequest.newBuilder()
                .uri(ModConfig.apiURI(STOP_ENDPOINT))
                .header("Content-Type", "application/json")
                .header("player2-game-key", GAME_ID)
                .POST(HttpRequest.BodyPublishers.noBody())
                .build();

        // The transcript arrives in this reply: for a body of {"text":"hello"} the string hello is
        // emulated as player speech.
        client.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenAccept(response -> {
                    String json = response.body();
                    // A non-JSON body, a body that is not an object, or one without a string text
                    // field throws inside this try, so it is logged as invalid and nothing is
                    // emulated; the status code is not checked.
                    try {
                        JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
                        String message = obj.get("text").getAsString();
                        STTChatEmulator.EmulatePlayerSpeech(message);
                    } catch (Exception e) {
                        System.err.println("Invalid JSON: " + json);
                    }
                })
                .exceptionally(e -> {
                    // Only the exception message is printed here, not the stack trace.
                    System.err.println("StopRecording failed: " + e.getMessage());
                    return null;
                });        
    }
    @Override
    public void transcribeAudioData(byte[] wavBytes, Consumer<String> callback) {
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
