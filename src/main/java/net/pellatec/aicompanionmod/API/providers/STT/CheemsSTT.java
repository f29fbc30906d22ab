/*
 * Transcribes recorded WAV audio through the Cheems transcription service. transcribeAudioData
 * builds a multipart/form-data body by hand from the user ID, the Minecraft username and the audio
 * bytes, then posts it. It delivers either the transcript or an error message to the caller's
 * callback as a string. As in CheemsLLM, the user ID lives in a static field set by the
 * constructor and shared by every instance, and testConnection passes it to
 * CheemsAPIConnectionTester. The recording start and stop hooks have empty bodies.
 */
package net.pellatec.aicompanionmod.API.providers.STT;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.pellatec.aicompanionmod.API.STTProvider;
import net.pellatec.aicompanionmod.API.providers.CheemsAPIConnectionTester;
import net.pellatec.aicompanionmod.ModConfig;
import net.pellatec.aicompanionmod.ModLogging;
import net.minecraft.client.Minecraft;

import org.apache.logging.log4j.Logger;

public class CheemsSTT implements STTProvider {
    private static Logger LOGGER = ModLogging.getLogger();
    private static final String ENDPOINT = "https://llm-gateway.example/api/stt/transcribe";
    private static final Gson gson = new Gson();
    private static final HttpClient client = HttpClient.newHttpClient();
    private static String userID;
    public CheemsSTT(String userID){
        CheemsSTT.userID = userID;
    }


    @Override
    public void transcribeAudioData(byte[] wavBytes, Consumer<String> callback) {
        try {
            LOGGER.info("CheemsSTT-Making Transcription Request");
            String username = Minecraft.getInstance().getUser().getName();
            // The timestamp makes it unlikely that the boundary appears inside the audio bytes.
            // Every part delimiter, the closing line and the Content-Type header must use this
            // same value.
            String boundary = "----MCBOUNDARY" + System.currentTimeMillis();

            String partUserId = "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"userId\"\r\n\r\n"
                    + userID + "\r\n";

            String partUsername = "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"minecraftUsername\"\r\n\r\n"
                    + username + "\r\n";

            String partFileHeader = "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"audio.wav\"\r\n"
                    + "Content-Type: audio/wav\r\n\r\n";

            // The leading CRLF ends the raw file part, and the trailing two dashes close the
            // multipart body.
            String ending = "\r\n--" + boundary + "--\r\n";

            byte[] bUserId = partUserId.getBytes();
            byte[] bUsername = partUsername.getBytes();
            byte[] bHeader = partFileHeader.getBytes();
            byte[] bEnding = ending.getBytes();

            // The buffer is sized to the exact sum of the parts. With header parts of 80, 90 and
            // 120 bytes, 1,000 WAV bytes and a 30-byte ending, it holds 1,320 bytes and the audio
            // starts at offset 290.
            byte[] full = new byte[
                    bUserId.length +
                            bUsername.length +
                            bHeader.length +
                            wavBytes.length +
                            bEnding.length
                    ];

            // pos tracks the next free offset, so the copies must stay in this order to match the
            // part layout.
            int pos = 0;
            System.arraycopy(bUserId, 0, full, pos, bUserId.length); pos += bUserId.length;
            System.arraycopy(bUsername, 0, full, pos, bUsername.length); pos += bUsername.length;
            System.arraycopy(bHeader, 0, full, pos, bHeader.length); pos += bHeader.length;
            System.arraycopy(wavBytes, 0, full, pos, wavBytes.length); pos += wavBytes.length;
            System.arraycopy(bEnding, 0, full, pos, bEnding.length);

            HttpRequest request = HttpRequest.newBuilder()
                    .uri(ModConfig.apiURI(ENDPOINT))
                    .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                    .POST(HttpRequest.BodyPublishers.ofByteArray(full))
                    .build();

            client.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                    .thenAccept(resp -> {
                        // A 200 body is read as JSON and its "text" member becomes the transcript;
                        // if parsing fails, the callback gets an error string instead.
                        if (resp.statusCode() == 200) {
                            try {
                                JsonObject json = gson.fromJson(resp.body(), JsonObject.class);
                                LOGGER.info("CheemsSTT-Succesfully Transcribed Audio. Message: "+json.get("text").getAsString());
                                callback.accept(json.get("text").getAsString());
                            } catch (Exception e) {
                                LOGGER.error("CheemsSTT-Error Parsing Response: {}",e.getMessage());
                                callback.accept("Error parsing response: " + e.getMessage());
                            }
                        } else {
                            LOGGER.error("CheemsAPI Error: {}{}",resp.statusCode(),resp.body());
                            callback.accept("CheemsSTT Error: " + resp.statusCode() + " - " + resp.body());
                        }
                    }).exceptionally(e -> {
                        LOGGER.error("CheemsSTT-Error Receiving Response: {}",e.getMessage());
                        callback.accept("CheemsSTT Error: " + e.getMessage());
                        return null;
                    });

        } catch (Exception e) {
            // Synchronous failures, such as a null wavBytes array, are reported through the
            // callback rather than thrown.
            LOGGER.error("CheemsSTT-Error Sending Request: {}",e.getMessage());
            callback.accept("CheemsSTT Error: " + e.getMessage());
        }
    }

    @Override
    public String getDisplayName() {
        return "CheemsAPI";
    }

    @Override
    public CompletableFuture<String> testConnection() {
        return CheemsAPIConnectionTester.testConnection(userID);
    }

    @Override
    public void StartRecording() {
    }

    @Override
    public void StopRecording() {

    }
}
