/*
 * Streams speech from the ElevenLabs text-to-speech API and checks that the configured key and
 * model work. streamTextToSpeech posts the text, the model and fixed voice settings to the voice's
 * stream endpoint, asking for 16 kHz PCM. It copies the body into an AudioStreamer chunk by chunk
 * and then finalizes it. testConnection sends the same kind of request for a short text and turns
 * the outcome into a one-line status string. Both use the API key and model ID given at
 * construction, and every streaming failure sets EventPriorityQueue.speaking to false.
 */
package net.pellatec.aicompanionmod.API.providers.TTS;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.util.concurrent.CompletableFuture;

import net.pellatec.aicompanionmod.API.TTSProvider;
import net.pellatec.aicompanionmod.ModConfig;
import net.pellatec.aicompanionmod.entity.custom.EventPriorityQueue;
import net.pellatec.aicompanionmod.tts.AudioStreamer;

import org.slf4j.Logger;

public class ElevenLabsTTS implements TTSProvider {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson gson = new Gson();
    /**
     * One client is shared by all instances.
     */
    private static final HttpClient client = HttpClient.newHttpClient();

    /**
     * Sent as the xi-api-key header, and compared with the empty string in testConnection to
     * report a missing key.
     */
    private String APIKey;
    private String modelID;

    //constructor
    public ElevenLabsTTS(String APIKey, String modelID) {
        this.APIKey = APIKey;
        this.modelID = modelID;
    }
    //constructor end

    @Override
    public CompletableFuture<Void> streamTextToSpeech(String text, AudioStreamer streamer, String voiceID) {

        JsonObject json = new JsonObject();
        json.addProperty("text", text);
        json.addProperty("model_id", modelID); // Use the model_id field
        // Only the streaming request sets this field; testConnection leaves it out.
        json.addProperty("optimize_streaming_latency", 4);

        JsonObject voiceSettings = new JsonObject();
        // These are the same voice settings testConnection sends, so a passing test uses the
        // settings that real playback uses.
        voiceSettings.addProperty("stability", 0.5);
        voiceSettings.addProperty("similarity_boost", 0.75);
        json.add("voice_settings", voiceSettings);

        String endpoint = "https://api.elevenlabs.io/v1/text-to-speech/" + voiceID + "/stream?output_format=pcm_16000";

        HttpRequest request = HttpRequest.newBuilder()
                .uri(ModConfig.apiURI(endpoint))
                .header("xi-api-key", APIKey)
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(gson.toJson(json)))
                .build();

        // The body is consumed as an InputStream, so audio reaches the streamer before the whole
        // response has arrived.
        return client.sendAsync(request, HttpResponse.BodyHandlers.ofInputStream())
                .thenAccept(response -> {
                    if (response.statusCode() != 200) {
                        // Nothing will be played, so the speaking flag is cleared here rather than
                        // by the streamer.
                        LOGGER.error("ElevenLabs Error: " + response.statusCode());
                        EventPriorityQueue.speaking = false;
                        return;
                    }

                    // try-with-resources closes the body stream both at normal end of stream and
                    // when an IOException is thrown.
                    try (InputStream is = response.body()) {
                        byte[] buffer = new byte[16384]; // 16KB buffer size
                        int bytesRead;

                        while ((bytesRead = is.read(buffer)) != -1) {
                            // Pass only the actual bytes read to the streamer
                            streamer.queueAudioChunk(buffer, bytesRead);
                        }

                        // Mark the stream as done
                        streamer.finalizeStream();

                    } catch (IOException e) {
                        e.printStackTrace();
                        // The stream is never finalized, so the speaking flag is cleared here.
                        EventPriorityQueue.speaking = false;
                    }
                })
                .exceptionally(e -> {
                    // Reached for send failures and for unchecked exceptions thrown in the
                    // callback above, such as one raised by the streamer.
                    LOGGER.error("Streaming failed", e);
                    EventPriorityQueue.speaking = false;
                    return null;
                });
    }

    //get display name
    @Override
    public String getDisplayName(){ return "ElevenLabs";}

    //test connection
    @Override
    public CompletableFuture<String> testConnection() {

        JsonObject json = new JsonObject();
        json.addProperty("text", "hi");
        json.addProperty("model_id", modelID); // Use the model_id field

        JsonObject voiceSettings = new JsonObject();
        voiceSettings.addProperty("stability", 0.5);
        voiceSettings.addProperty("similarity_boost", 0.75);
        json.add("voice_settings", voiceSettings);

        // A fixed voice sits in the path instead of a caller's voice, so only the key and the
        // model are exercised.
        String endpoint = "https://api.elevenlabs.io/v1/text-to-speech/vGQNBgLaiM3EdZtxIiuY/stream?output_format=pcm_16000";

        HttpRequest request = HttpRequest.newBuilder()
                .uri(ModConfig.apiURI(endpoint))
                .header("xi-api-key", APIKey)
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(gson.toJson(json)))
                .build();

        // The body is read as a string here because only the status and the error JSON are needed.
        return client.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    // Any non-200 reply is expected to hold JSON with detail.message. If that
                    // shape is missing, the parse throws, and the failure is reported through
                    // exceptionally instead.
                    if (response.statusCode() == 200) {
                        return "Success";
                    } else {
                        JsonObject jsonResponse = gson.fromJson(response.body(), JsonObject.class);
                        String error = jsonResponse.get("detail").getAsJsonObject().get("message").getAsString();
                        // Known error texts are replaced with friendlier ones. Later checks win,
                        // and the empty-key check runs last, so it overrides any other message.
                        if(error.contains("No ID has been received for voice")){
                            error = "You didn't provide a Model ID";
                        }
                        if(error.contains("A model with model ID")){
                            error = "Incorrect Model ID provided";
                        }
                        if(error.contains("Invalid API key")){
                            error = "Incorrect API key provided";
                        }
                        if(APIKey.equals("")){
                            error = "You didn't provide an API key";
                        }
                        // No space follows the display name, so a 401 for a bad key reads
                        // ElevenLabsError 401 - Incorrect API key provided.
                        return getDisplayName() + "Error " + response.statusCode() + " - " + error;
                    }
                }).exceptionally(e -> {
                    // Failures arrive wrapped, so the cause is checked. A timeout gets a fixed
                    // message with status 500 and without the provider name.
                    if (e.getCause() instanceof HttpTimeoutException) {
                        return "Error: 500 - Connection timed out";
                    }
                    return getDisplayName() + "Error: " + e.getMessage();
                });
    }
    //test connection end
}
