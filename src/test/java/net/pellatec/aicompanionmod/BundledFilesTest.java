/*
 * Checks two startup fetches against a raw-file folder that holds only version.txt, set to 1.0.0.
 * With no prompt file there, the system prompt must equal the bundled actionless_prompt.md. The
 * matching version must not put an update notice in chat. Both tests share one game, launched in
 * start after the version file is written.
 */
package net.pellatec.aicompanionmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.pellatec.aicompanionmod.entity.custom.EntityResponseController;

/** The raw-file host has no prompt and names this very version. */
class BundledFilesTest extends AIServicesGame {

    @BeforeAll
    static void start() throws Exception {
        startServices();
        // Written after startServices, which empties and recreates the ai-services folder, and
        // before startGame, so the file is there when the game first looks.
        Files.writeString(RAW.resolve("version.txt"), "1.0.0\n");
        startGame();
    }

    @Test
    void theBundledPromptIsUsed() throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/assets/aicompanionmod/prompts/actionless_prompt.md")) {
            // Compared as full UTF-8 text, so any difference fails, even a trailing newline.
            assertEquals(new String(in.readAllBytes(), StandardCharsets.UTF_8), EntityResponseController.systemPrompt);
        }
    }

    @Test
    void theSameVersionIsNotAnnounced() throws Exception {
        // The log line shows the version check has run. The half-second pause gives any notice
        // that would follow it time to reach chat before its absence is asserted.
        await(() -> modLog().contains("Latest Version: 1.0.0"), Duration.ofSeconds(10));
        Thread.sleep(500);

        assertTrue(game.chat().stream().noneMatch(line -> line.contains("new version")), game.chat()::toString);
    }

    private static String modLog() {
        // Joins every file in the mod's log folder. Any failure, such as the folder not existing
        // yet, gives an empty string, so the await above just keeps polling.
        try (Stream<Path> logs = Files.list(DIR.resolve("logs/aicompanionmod"))) {
            StringBuilder text = new StringBuilder();
            for (Path log : logs.toList()) text.append(Files.readString(log));
            return text.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
