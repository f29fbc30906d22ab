/*
 * Contract for transcription with start and stop recording controls; transcribeAudioData returns
 * text through a callback instead of a future.
 */
package net.pellatec.aicompanionmod.API;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

public interface STTProvider {

    void StartRecording();

    void StopRecording();

    void transcribeAudioData(byte[] audioData, Consumer<String> callback);

    String getDisplayName();

    CompletableFuture<String> testConnection();
}
