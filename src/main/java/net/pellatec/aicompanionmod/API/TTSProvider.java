/*
 * Contract for speech output: streamTextToSpeech takes text, an AudioStreamer and a voice name,
 * and returns a value-less future, so any audio must go through the streamer.
 */
package net.pellatec.aicompanionmod.API;

import java.util.concurrent.CompletableFuture;

import net.pellatec.aicompanionmod.tts.AudioStreamer;

public interface TTSProvider {

    CompletableFuture<Void> streamTextToSpeech(String text, AudioStreamer streamer, String selectedVoice);

    String getDisplayName();

    CompletableFuture<String> testConnection();
}
