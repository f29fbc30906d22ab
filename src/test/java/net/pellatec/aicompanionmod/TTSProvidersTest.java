/*
 * Has the companion speak its chat replies through each TTS provider, in a fixed order, in one
 * game with voice input and image analysis off. reply sets the provider, requires /reloadAPI to
 * pass, spawns the companion if needed and waits for its answer. The tests then watch the
 * companion's AudioStreamer and EventPriorityQueue.speaking, or the numbered files written to the
 * player2 speaker folder.
 */
package net.pellatec.aicompanionmod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import net.pellatec.aicompanionmod.entity.custom.EventPriorityQueue;
import net.pellatec.aicompanionmod.tts.AudioStreamer;

/** The companion's replies are spoken by each TTS provider, one after another. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TTSProvidersTest extends AIServicesGame {

    @BeforeAll
    static void start() throws Exception {
        startServices();
        startGame();
        // Registered at the start so that the cheems TTS check can pass.
        services.registerCheemsUser("user-7");
        configure("LLM_provider=openai", "LLM_API_key=" + KEY, "LLM_model_id=gpt-4o-mini",
                "enable_voice_input=false", "enable_image_analysis=false");
    }

    /** The reply to a chat line, once /reloadAPI has passed with this TTS provider. */
    private static void reply(String provider, String key, String model, String text) throws Exception {
        configure("TTS_provider=" + provider, "TTS_API_key=" + key, "TTS_model_id=" + model);
        List<String> lines = reloadAPI();
        assertTrue(lines.contains("Setup Complete!"), lines::toString);
        spawnCompanion();
        int from = game.chat().size();
        game.type(text);
        game.awaitChat("<Ava> " + text, Duration.ofSeconds(20), from);
    }

    @Test
    @Order(1)
    void elevenLabsAndCheemsSpeechPlaysThroughTheCompanionsStreamer() throws Exception {
        // Each row holds the provider, API key and model id written to the TTS settings.
        String[][] providers = {{"elevenlabs", KEY, "eleven_flash_v2_5"}, {"cheems", "user-7", ""}};
        for (String[] provider : providers) {
            reply(provider[0], provider[1], provider[2], "good morning from " + provider[0]);
            // The companion is fetched on the server thread. Its streamer is what plays the reply
            // audio.
            AudioStreamer streamer = game.onServer(CompanionResolver::getCurrent).streamer;

            // Playback must start and speaking must be true while it plays. Both must then clear
            // before the next provider, so the next reply is not queued behind this one.
            await(streamer::isPlaying, Duration.ofSeconds(10));
            assertTrue(EventPriorityQueue.speaking);
            await(() -> !streamer.isPlaying() && !EventPriorityQueue.speaking, Duration.ofSeconds(20));
        }
    }

    @Test
    @Order(2)
    void player2AsksItsAppToSpeak() throws Exception {
        // With player2, each utterance shows up as a numbered file in the speaker folder, and
        // speech-1.wav marks the first reply.
        reply("player2", "", "voice-1", "good evening");
        await(() -> Files.exists(PLAYER2_SPEAKER.resolve("speech-1.wav")), Duration.ofSeconds(10));

        // Speaking must clear first so that the second reply is not queued behind the first.
        await(() -> !EventPriorityQueue.speaking, Duration.ofSeconds(10));
        int from = game.chat().size();
        game.type("and good night");
        game.awaitChat("<Ava> and good night", Duration.ofSeconds(20), from);
        // speech-2.wav shows that each utterance gets its own numbered file.
        await(() -> Files.exists(PLAYER2_SPEAKER.resolve("speech-2.wav")), Duration.ofSeconds(10));
    }
}
