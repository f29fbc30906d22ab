/*
 * Turns text into speech through a remote HTTP endpoint and streams the returned audio bytes into
 * an AudioStreamer as they arrive. The request body carries the stored user ID, the local
 * Minecraft username, the text and the voice ID. The user ID is static, so constructing a new
 * instance replaces it for every instance and for testConnection too. Each failure path sets
 * EventPriorityQueue.speaking to false, because no stream will be finalized for it.
 */
package net.pellatec.aicompanionmod.API.providers.TTS;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import net.pellatec.aicompanionmod.API.TTSProvider;
import net.pellatec.aicompanionmod.API.providers.CheemsAPIConnectionTester;
import net.pellatec.aicompanionmod.ModConfig;
import net.pellatec.aicompanionmod.ModLogging;
import net.pellatec.aicompanionmod.entity.custom.EventPriorityQueue;
import net.pellatec.aicompanionmod.tts.AudioStreamer;
import net.minecraft.client.Minecraft;

import org.apache.logging.log4j.Logger;

public class CheemsTTS implements TTSProvider {
    private static Logger LOGGER = ModLogging.getLogger();
    private static final String ENDPOINT = "https://companion-api.example/api/tts";
    private static final Gson gson = new Gson();
    /**
     * One client is shared by all instances.
     */
    private static final HttpClient client = HttpClient.newHttpClient();
    /**
     * Static, so the most recent constructor call decides the ID used by every instance.
     */
    private static String userID;

    @Override
    public String getDisplayName(){
        return "CheemsAPI";
    }
    /**
     * Delegates to the shared tester with whatever user ID the most recently constructed instance
     * stored.
     */
    @Override
    public CompletableFuture<String> testConnection(){ return CheemsAPIConnectionTester.testConnection(userID); }

    public CheemsTTS(String userID) { CheemsTTS.userID = userID;}

    @Override
    public CompletableFuture<Void> streamTextToSpeech(String text, AudioStreamer streamer, String voiceID) {
        LOGGER.info("CheemsTTS-Streaming Text to Speech. Message: {}", text);
        JsonObject json = new JsonObject();
        // Read from the client's logged-in user, so this needs the Minecraft client instance to
        // exist.
        String username = Minecraft.getInstance().getUser().getName();
        json.addProperty("userId", userID);
        json.addProperty("minecraftUsername", username);
        json.addProperty("text", text);
        json.addProperty("voiceID", voiceID);

        // If no response arrives within 25 seconds, the future completes exceptionally and ends up
        // in the exceptionally handler below.
        HttpRequest request = HttpRequest.newBuilder()
                .uri(ModConfig.apiURI(ENDPOINT))
                .timeout(Duration.ofSeconds(25))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(gson.toJson(json)))
                .build();

        // The body is read as a stream, so chunks reach the streamer while the server is still
        // sending.
        return client.sendAsync(request, HttpResponse.BodyHandlers.ofInputStream())
                .thenAccept(response -> {
                    if (response.statusCode() != 200) {
                        LOGGER.error("CheemsTTS-Error Receiving Response: {}{}", response.statusCode(), response.body());
                        // Nothing will be played, so the speaking flag is cleared here.
                        EventPriorityQueue.speaking = false;
                        return;
                    }

                    try (InputStream is = response.body()) {
                        // Each read refills the same 16384-byte buffer, so only the first
                        // bytesRead bytes of each pass are new audio; a read that returns 5000
                        // passes 5000 bytes.
                        byte[] buffer = new byte[16384];
                        int bytesRead;
                        while ((bytesRead = is.read(buffer)) != -1) {
                            streamer.queueAudioChunk(buffer, bytesRead);
                        }
                        // Skipped when a read fails, so the streamer never sees the end of that
                        // stream and the speaking flag is cleared below instead.
                        streamer.finalizeStream();
                        LOGGER.info("CheemsTTS-Successfully Finalised Stream.");
                    } catch (IOException e) {
                        LOGGER.error("CheemsTTS-Error Reading Response {}", e.getMessage());
                        e.printStackTrace();
                        EventPriorityQueue.speaking = false;
                    }
                })
                .exceptionally(e -> {
                    // Send failures and any unchecked exception thrown inside thenAccept land
                    // here, and returning null makes the returned future complete normally.
                    LOGGER.error("CheemsTTS-Error Sending Request {}", e.getMessage());
                    EventPriorityQueue.speaking = false;
                    return null;
                });
    }
}
