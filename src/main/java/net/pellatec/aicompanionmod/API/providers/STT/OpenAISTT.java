/*
 * Transcribes WAV audio through an OpenAI-style transcription endpoint that authenticates with a
 * Bearer key. transcribeAudioData builds a multipart/form-data body from the model ID, a prompt
 * listing the companion names and the audio, posts it, and passes the transcript or an error
 * string to the callback. testConnection sends a bundled test clip the same way, without the
 * prompt, and turns the response into "Success" or a short explanation of the failure. Subclasses
 * can target another address through the protected constructor and change authentication by
 * overriding authorise, which both requests go through.
 */
package net.pellatec.aicompanionmod.API.providers.STT;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.pellatec.aicompanionmod.API.STTProvider;
import net.pellatec.aicompanionmod.CompanionSpawner;
import net.pellatec.aicompanionmod.ModConfig;
import net.pellatec.aicompanionmod.entity.custom.EntityResponseController;

public class OpenAISTT implements STTProvider {

    private static final String ENDPOINT = "https://api.openai.com/v1/audio/transcriptions";
    private static final Gson gson = new Gson();

    private final String apiKey;
    private final String modelID;
    private final String endpoint;

    private final HttpClient client = HttpClient.newHttpClient();

    public OpenAISTT(String apiKey, String modelID) {
        this(apiKey, modelID, ENDPOINT);
    }

    /**
     * For servers that take OpenAI's transcription request at another address.
     */
    protected OpenAISTT(String apiKey, String modelID, String endpoint) {
        this.apiKey = apiKey;
        this.modelID = modelID;
        this.endpoint = endpoint;
    }

    /**
     * Adds the key as a Bearer token to a request.
     */
    protected HttpRequest.Builder authorise(HttpRequest.Builder builder) {
        // Both request paths call this first and keep chaining on its return value, so an override
        // must return a builder.
        return builder.header("Authorization", "Bearer " + apiKey);
    }

    @Override
    public void transcribeAudioData(byte[] wavBytes, Consumer<String> callback) {
        // The names text is sent as the transcription prompt, so the transcriber gets the
        // companions' names as context.
        String prompt = "Names: " + CompanionSpawner.getCompanionNames();

        try {
            // The boundary must match across the parts, the closing line and the Content-Type
            // header below; the timestamp makes a clash with the audio bytes unlikely.
            String boundary = "----MCBOUNDARY" + System.currentTimeMillis();

            String partModel = "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"model\"\r\n\r\n"
                    + modelID + "\r\n";

            String partPrompt = "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"prompt\"\r\n\r\n"
                    + prompt + "\r\n";

            String partFileHeader = "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"audio.wav\"\r\n"
                    + "Content-Type: audio/wav\r\n\r\n";

            String ending = "\r\n--" + boundary + "--\r\n";

            byte[] bModel = partModel.getBytes();
            byte[] bPrompt = partPrompt.getBytes();
            byte[] bHeader = partFileHeader.getBytes();
            byte[] bEnding = ending.getBytes();

            // The parts are packed back to back: pos is the next free offset, so the model part
            // starts at 0 and the audio starts right after the three header blocks.
            byte[] full = new byte[bModel.length + bPrompt.length + bHeader.length + wavBytes.length + bEnding.length];
            int pos = 0;
            System.arraycopy(bModel, 0, full, pos, bModel.length); pos += bModel.length;
            System.arraycopy(bPrompt, 0, full, pos, bPrompt.length); pos += bPrompt.length;
            System.arraycopy(bHeader, 0, full, pos, bHeader.length); pos += bHeader.length;
            System.arraycopy(wavBytes, 0, full, pos, wavBytes.length); pos += wavBytes.length;
            System.arraycopy(bEnding, 0, full, pos, bEnding.length);

            HttpRequest request = authorise(HttpRequest.newBuilder())
                    .uri(ModConfig.apiURI(endpoint))
                    .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                    .POST(HttpRequest.BodyPublishers.ofByteArray(full))
                    .build();

            // The callback receives the transcript, an HTTP error with its status and raw body, or
            // the exception message. This method returns before the response arrives.
            client.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                    .thenAccept(resp -> {
                        if (resp.statusCode() == 200) {
                            callback.accept(parseResponse(resp.body()));
                        } else {
                            callback.accept("Error: " + resp.statusCode() + " - " + resp.body());
                        }
                    }).exceptionally(e -> {
                        callback.accept("Error: " + e.getMessage());
                        return null;
                    });

        } catch (Exception ex) {
            // Failures while building the body or request, such as a null wavBytes, reach the
            // callback synchronously.
            callback.accept("Error: " + ex.getMessage());
        }
    }

    @Override
    public String getDisplayName() {
        return "OpenAI";
    }

    @Override
    public CompletableFuture<String> testConnection() {
        // If the resource cannot be read, the exception is dropped and base64 keeps this initial
        // value, so the request still goes out.
        String base64 = "";
        try (InputStream stream = EntityResponseController.class
                .getResourceAsStream("/assets/aicompanionmod/testData/audioTestData.txt")) {
            base64 = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
        }

        // The resource holds the test clip as Base64 text, and the decoded bytes are sent as the
        // audio part.
        byte[] data = Base64.getDecoder().decode(base64);

        try {
            String boundary = "----MCBOUNDARY" + System.currentTimeMillis();

            // The test body has no prompt part, only the model and the file.
            String partModel = "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"model\"\r\n\r\n"
                    + modelID + "\r\n";

            String partFileHeader = "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"audio.wav\"\r\n"
                    + "Content-Type: audio/wav\r\n\r\n";

            String ending = "\r\n--" + boundary + "--\r\n";

            byte[] bModel = partModel.getBytes();
            byte[] bHeader = partFileHeader.getBytes();
            byte[] bEnding = ending.getBytes();

            byte[] full = new byte[bModel.length + bHeader.length + data.length + bEnding.length];
            int pos = 0;
            System.arraycopy(bModel, 0, full, pos, bModel.length); pos += bModel.length;
            System.arraycopy(bHeader, 0, full, pos, bHeader.length); pos += bHeader.length;
            System.arraycopy(data, 0, full, pos, data.length); pos += data.length;
            System.arraycopy(bEnding, 0, full, pos, bEnding.length);

            HttpRequest request = authorise(HttpRequest.newBuilder())
                    .uri(ModConfig.apiURI(endpoint))
                    .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                    .POST(HttpRequest.BodyPublishers.ofByteArray(full))
                    .build();

            // On success only the status matters; the transcript of the test clip is not checked.
            return client.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                    .thenApply(response -> {
                        if (response.statusCode() == 200) {
                            return "Success";
                        } else {
                            // The body is read as an OpenAI error object. A body without
                            // error.message throws here and is reported by the exceptionally
                            // stage.
                            JsonObject jsonResponse = gson.fromJson(response.body(), JsonObject.class);
                            String error = jsonResponse.get("error").getAsJsonObject().get("message").getAsString();
                            // Each later check overwrites the message, and a 404 status overrides
                            // every text match. For example, a 404 whose message says the model
                            // does not exist reports the speech-to-text incompatibility.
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
                            if (response.statusCode() == 404){
                                error = "The model ID provided is not compatible with speech to text.";
                            }
                            // The display name is joined without a space, giving text such as
                            // "OpenAIError: 404 - The model ID provided is not compatible with
                            // speech to text."; a subclass that overrides getDisplayName changes
                            // this prefix.
                            return this.getDisplayName()+"Error: " + response.statusCode() + " - " + error;
                        }
                    })
                    .exceptionally(e -> {
                        // Exceptions reach this stage wrapped, so the cause is what is tested for
                        // a timeout.
                        if (e.getCause() instanceof HttpTimeoutException) {
                            return "Error: 500 - Connection timed out";
                        } else {
                            return this.getDisplayName()+"Error: " + e.getMessage();
                        }
                    });

        } catch (Exception e) {
            // Synchronous failures while building the request become an already completed future
            // that carries the message.
            return CompletableFuture.completedFuture("An Unexpected Error Occured: " + e.getMessage());
        }
    }

    /**
     * Returns an error string instead of throwing when the body is not JSON or lacks "text", so
     * the callback in transcribeAudioData gets a string on a 200 response.
     */
    private static String parseResponse(String jsonBody) {
        try {
            JsonObject obj = gson.fromJson(jsonBody, JsonObject.class);
            return obj.get("text").getAsString();
        } catch (Exception e) {
            return "Error parsing JSON: " + e.getMessage();
        }
    }

    @Override
    public void StartRecording() {
    }

    @Override
    public void StopRecording() {

    }
}
