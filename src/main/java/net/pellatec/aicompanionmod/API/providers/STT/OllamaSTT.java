package net.pellatec.aicompanionmod.API.providers.STT;

import java.net.http.HttpRequest;

/**
 * OpenAI's transcription request sent to the local Ollama server's OpenAI-compatible path. The
 * local server takes no key, so no Authorization header is sent.
 */
public class OllamaSTT extends OpenAISTT {

    private static final String ENDPOINT = "http://localhost:11434/v1/audio/transcriptions";

    public OllamaSTT(String modelID) {
        super("", modelID, ENDPOINT);
    }

    @Override
    protected HttpRequest.Builder authorise(HttpRequest.Builder builder) {
        // Returns the builder unchanged, so the empty key passed to super never reaches a header.
        return builder;
    }

    @Override
    public String getDisplayName() {
        return "Ollama";
    }
}
