/*
 * Builds a spoken "yes yes" WAV with espeak-ng and sox, points the game's microphone at it through
 * a system property, then presses and releases V with real key events. Each recording waits for
 * the mic icon in the last drawn frame before timing the hold, so the press is known to have
 * registered. The transcript must then appear as the player's chat, followed by the companion's
 * reply.
 */
package net.pellatec.aicompanionmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Holding V (real key events to the game's window, through xdotool) records the microphone
 * stand-in, whose WAV file says "yes yes", and the transcript reaches the companion (or the spectator)
 * as the player's chat.
 */
class VoiceTest extends AIServicesGame {

    @BeforeAll
    static void start() throws Exception {
        startServices();
        // The speech is written to a side file first, then resampled into the microphone file
        // below.
        run("espeak-ng", "-s", "130", "-w", MICROPHONE + ".22k.wav", "yes yes");
        // sox's -r, -c and -b flags make the microphone file 16 kHz, mono and 16-bit.
        run("sox", MICROPHONE + ".22k.wav", "-r", "16000", "-c", "1", "-b", "16", MICROPHONE.toString());
        // Set before startGame so that the game can read the property when it starts.
        System.setProperty("standin.microphone.wav", MICROPHONE.toString());
        startGame();
        configure("LLM_provider=openai", "LLM_API_key=" + KEY, "LLM_model_id=gpt-4o-mini",
                "enable_TTS=false", "enable_image_analysis=false");
    }

    private static void run(String... command) throws Exception {
        // inheritIO shows the tool's output in the test log. A non-zero exit code fails, with the
        // full command line as the message.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor(), String.join(" ", command));
    }

    private static void key(String action) throws Exception {
        // Waits for the game's window by title and gives it focus so the key reaches the game,
        // then sends keydown or keyup for v.
        run("xdotool", "search", "--sync", "--name", "stand-in", "windowfocus", "--sync", action, "v");
    }

    private static boolean micShown() {
        // The mic texture is among the last frame's draws only while recording.
        return game.client().getLastFrame().stream().map(GuiGraphics.Draw::what)
                .anyMatch(texture -> texture.equals("aicompanionmod:textures/gui/mic.png"));
    }

    private static void holdV(String provider, String key, String model) throws Exception {
        configure("STT_provider=" + provider, "STT_API_key=" + key, "STT_model_id=" + model);
        List<String> lines = reloadAPI();
        assertTrue(lines.contains("Setup Complete!"), lines::toString);
        spawnCompanion();
        sayYesYes();
    }

    /** Holds V for 2.5 s; the transcript is the player's chat and the companion answers it. */
    private static void sayYesYes() throws Exception {
        int from = game.chat().size();
        key("keydown");
        // Waiting for the icon makes sure the key press has registered before the 2.5 s hold
        // starts.
        await(VoiceTest::micShown, Duration.ofSeconds(5));
        Thread.sleep(2500);
        key("keyup");
        // The player's line comes first, then the companion's reply repeating it.
        game.awaitChat("<Player> yes yes", Duration.ofSeconds(20), from);
        game.awaitChat("<Ava> yes yes", Duration.ofSeconds(20), from);
    }

    @Test
    void eachRecordingProviderTranscribesTheRecording() throws Exception {
        // The cheems user must be registered before its STT check can pass.
        services.registerCheemsUser("user-7");
        holdV("openai", KEY, "whisper-1");
        holdV("ollama", "", "whisper");
        holdV("cheems", "user-7", "");
    }

    @Test
    void theSpectatorHearsTheRecordingToo() throws Exception {
        configure("companion_mode=spectator", "STT_provider=openai", "STT_API_key=" + KEY, "STT_model_id=whisper-1");
        assertTrue(reloadAPI().contains("Setup Complete!"));
        game.type("/reloadCompanions");
        // /reloadCompanions is typed directly and currentSpectator awaited, because spawnCompanion
        // waits on getCurrent instead.
        await(() -> CompanionResolver.currentSpectator != null, Duration.ofSeconds(10));
        try {
            sayYesYes();
        } finally {
            // Restored even on failure, so that later tests in the shared game get an in-game
            // companion again.
            configure("companion_mode=in_game");
        }
    }

    @Test
    void player2RecordsThroughItsApp() throws Exception {
        holdV("player2", "", "");
    }

    @Test
    void aRecordingShorterThan200msIsDropped() throws Exception {
        configure("STT_provider=openai", "STT_API_key=" + KEY, "STT_model_id=whisper-1");
        assertTrue(reloadAPI().contains("Setup Complete!"));

        int from = game.chat().size();
        key("keydown");
        await(VoiceTest::micShown, Duration.ofSeconds(5));
        // Releasing the key as soon as the icon shows keeps the recording under 200 ms.
        key("keyup");
        await(() -> !micShown(), Duration.ofSeconds(5));
        // Five seconds are left for any transcript to arrive. No "<Player>" line means the short
        // recording was dropped.
        Thread.sleep(5000);
        assertTrue(game.chat().subList(from, game.chat().size()).stream().noneMatch(line -> line.startsWith("<Player>")));
    }
}
