/*
 * For each image analyser, writes its settings, requires /reloadAPI to pass, and sends a chat line
 * with a <screenshot> tag. The companion's reply must quote a description of the window's size and
 * mean colour. All three providers run in one test in one game, so the companion spawned for the
 * first provider is reused.
 */
package net.pellatec.aicompanionmod;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A <screenshot> tag has each image analyser describe the window, which the companion sees. */
class VisionTest extends AIServicesGame {

    @BeforeAll
    static void start() throws Exception {
        startServices();
        startGame();
        services.registerCheemsUser("user-7");
        configure("LLM_provider=openai", "LLM_API_key=" + KEY, "LLM_model_id=gpt-4o-mini",
                "enable_TTS=false", "enable_voice_input=false");
    }

    @Test
    void eachAnalyserDescribesTheWindowToTheCompanion() throws Exception {
        // Each row holds the provider, API key and model id. ollama takes no key.
        String[][] providers = {{"openai", KEY, "gpt-4o"}, {"ollama", "", "llava"}, {"cheems", "user-7", ""}};
        for (String[] provider : providers) {
            configure("Image_provider=" + provider[0], "Image_API_key=" + provider[1], "Image_model_id=" + provider[2]);
            List<String> lines = reloadAPI();
            assertTrue(lines.contains("Setup Complete!"), lines::toString);
            spawnCompanion();

            int from = game.chat().size();
            game.type("what do you see <screenshot>");
            // The companion answers its newest history line, the "see" event.
            String seen = game.awaitChat("<Ava> I noticed \"You see a 854x480 picture whose mean colour is #",
                    Duration.ofSeconds(20), from);
            // A mean colour other than pure black shows the capture held the drawn window and not
            // an empty image.
            assertFalse(seen.contains("#000000"), seen);
        }
    }
}
