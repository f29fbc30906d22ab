/*
 * Runs the game with a raw-file folder that holds a prompt file and names a newer version than the
 * installed 1.0.0. The system prompt must come from that file. The update notice must appear
 * exactly once, even after the game is launched a second time.
 */
package net.pellatec.aicompanionmod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.time.Duration;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.pellatec.aicompanionmod.entity.custom.EntityResponseController;
import standin.game.Launcher;

/** The raw-file host holds the prompt and names a newer version. */
class RemoteFilesTest extends AIServicesGame {
    private static final String NEWS = "A new version of the AI Companion Mod is available: 1.0.10 (installed: 1.0.0).";

    @BeforeAll
    static void start() throws Exception {
        startServices();
        // Written between startServices, which empties ai-services, and startGame, so both files
        // are in place when the game first fetches them.
        Files.writeString(RAW.resolve("prompt_multiplayerss.md"), "You are Ava, as the raw-file host says.");
        Files.writeString(RAW.resolve("version.txt"), "1.0.10\n");
        startGame();
    }

    @Test
    void theRemotePromptIsUsed() {
        assertEquals("You are Ava, as the raw-file host says.", EntityResponseController.systemPrompt);
    }

    @Test
    void aNewerVersionIsAnnouncedOnce() throws Exception {
        game.awaitChat(NEWS, Duration.ofSeconds(10));

        // Joining again does not check again.
        int from = game.chat().size();
        game.stop();
        // Cleared between stop and the new launch so that stopAll does not stop the old game a
        // second time if the relaunch throws.
        game = null;
        game = Launcher.start(DIR, "Player", true);
        game.awaitChat("to verify the validity of your API keys.", Duration.ofSeconds(10), from);
        // The extra second gives a second notice time to appear before the count.
        Thread.sleep(1000);
        assertEquals(1, game.chat().stream().filter(NEWS::equals).count());
    }
}
