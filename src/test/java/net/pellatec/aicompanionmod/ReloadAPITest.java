/*
 * Checks the order in which /reloadAPI tests the providers and that it stops at the first failure.
 * Both tests run in one game whose config carries over between them. The success run compares
 * every chat line in order, from the LLM through TTS, STT and the image analyser to the completion
 * link. The failure run lets the LLM pass and then makes TTS fail.
 */
package net.pellatec.aicompanionmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /reloadAPI checks the LLM, TTS, STT and image analyser against the AI services stand-in. */
class ReloadAPITest extends AIServicesGame {

    @BeforeAll
    static void start() throws Exception {
        startServices();
        startGame();
    }

    @Test
    void everyProviderPassesAndSetupCompletes() throws Exception {
        configure("LLM_provider=openai", "LLM_API_key=" + KEY, "LLM_model_id=gpt-4o-mini",
                "TTS_provider=elevenlabs", "TTS_API_key=" + KEY, "TTS_model_id=eleven_flash_v2_5",
                "STT_provider=openai", "STT_API_key=" + KEY, "STT_model_id=whisper-1",
                "Image_provider=ollama", "Image_model_id=llava");

        List<String> lines = reloadAPI();

        // An exact list, so any extra, missing or reordered line fails, down to the "Resolving
        // Image Analyser.." text.
        assertEquals(List.of("Resolving LLM...", "Connecting to OpenAI ...", "Successfully Connected to OpenAI",
                "Resolving TTS...", "Connecting to ElevenLabs ...", "Successfully Connected to ElevenLabs",
                "Resolving STT...", "Connecting to OpenAI ...", "Successfully Connected to OpenAI",
                "Resolving Image Analyser..", "Connecting to Ollama ...", "Successfully Connected to Ollama",
                "Setup Complete!", "Click [here] to complete setup."), lines);
        // The flag is polled rather than read once, since it may be set after the last chat line
        // appears.
        await(ModConfig::getSetupComplete, Duration.ofSeconds(5));
    }

    @Test
    void theFirstFailureStopsWithTheRetryLink() throws Exception {
        // Only TTS gets a wrong key, and enable_TTS is set true so its check runs right after the
        // LLM passes.
        configure("LLM_provider=ollama", "LLM_model_id=llama3.2", "enable_TTS=true",
                "TTS_provider=elevenlabs", "TTS_API_key=wrong-key", "enable_voice_input=true");

        List<String> lines = reloadAPI();

        assertTrue(lines.contains("Successfully Connected to Ollama"), lines::toString);
        assertEquals(List.of("ElevenLabsError 401 - Incorrect API key provided", "Click [here] to retry."),
                lines.subList(lines.size() - 2, lines.size()));
        // No STT line shows the run stopped at TTS, even though voice input is enabled.
        assertFalse(lines.contains("Resolving STT..."));
    }
}
