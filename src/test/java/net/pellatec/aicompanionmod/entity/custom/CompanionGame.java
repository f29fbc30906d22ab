package net.pellatec.aicompanionmod.entity.custom;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.pellatec.aicompanionmod.CompanionResolver;
import net.pellatec.aicompanionmod.ModConfig;
import net.minecraft.world.item.ItemStack;
import standin.aiservices.AIServices;
import standin.game.Launcher;

/**
 * The game for one test class, set up as a new user does it: the join, then mod.properties filled
 * in with the AI services stand-in as every provider (LLM ollama, TTS elevenlabs; voice input and
 * vision off) and /reloadAPI; or left unset.
 */
final class CompanionGame {
    static final Duration WAIT = Duration.ofSeconds(30);
    /**
     * Not final, because rejoin replaces it.
     */
    Launcher game;
    final AIServices services;

    private CompanionGame(Launcher game, AIServices services) {
        this.game = game;
        this.services = services;
    }

    /**
     * With setUp false nothing is configured and services stays null, which stop allows for.
     */
    static CompanionGame start(boolean setUp, String... settings) throws Exception {
        Path dir = Path.of("").toAbsolutePath();
        Launcher game = Launcher.start(dir, "Player");
        if (!setUp) {
            return new CompanionGame(game, null);
        }
        Files.createDirectories(dir.resolve("ai"));
        AIServices services = AIServices.start(0, "test-key", dir.resolve("ai"), dir.resolve("ai"), dir.resolve("ai/mic.wav"));
        List<String> all = new ArrayList<>(List.of("LLM_provider=ollama", "LLM_model_id=llama3.2", "TTS_provider=elevenlabs",
                "TTS_API_key=test-key", "enable_voice_input=false", "enable_image_analysis=false", "force_response_cooldown=300",
                "api_base_url=http://127.0.0.1:" + services.port()));
        // Extra settings follow the defaults, so a key given in both is set last from the extra
        // settings.
        all.addAll(List.of(settings));
        for (String setting : all) {
            // Splits at the first '=', so a value may contain '='; a setting with no '=' throws
            // StringIndexOutOfBoundsException.
            ModConfig.setConfigValue(setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
        }
        // The mod reads the new values only after /reloadAPI.
        game.type("/reloadAPI");
        game.awaitChat("Setup Complete!", WAIT);
        return new CompanionGame(game, services);
    }

    /**
     * Closes the world and opens it again, as leaving and rejoining it does.
     */
    void rejoin() throws Exception {
        game.stop();
        game = Launcher.start(Path.of("").toAbsolutePath(), "Player", true);
    }

    CompanionEntity spawnCompanion() throws Exception {
        // Counting from the current chat size keeps an earlier "Companion Spawned" from ending the
        // wait.
        int from = game.chat().size();
        game.type("/reloadCompanions");
        game.awaitChat("Companion Spawned", WAIT, from);
        return game.onServer(CompanionResolver::getCurrent);
    }

    List<String> history(CompanionEntity companion) throws Exception {
        // Copied on the server thread, so the caller holds a snapshot that later ticks do not
        // change.
        return game.onServer(() -> List.copyOf(companion.responseController.historyStylized));
    }

    /**
     * Puts the stack in the slot as the player would (the companion hears of it), then settles.
     */
    void give(CompanionEntity companion, int slot, ItemStack stack) throws Exception {
        game.onServer(() -> companion.getInventory().setItem(slot, stack));
        settle();
    }

    /**
     * Waits until chat has been quiet for a second and the companion is not speaking, since
     * priority that arrives while it speaks only counts at the next event.
     */
    void settle() throws Exception {
        // The deadline is checked only after each quiet second, so one settle can run up to about
        // twice WAIT.
        long end = System.nanoTime() + WAIT.toNanos();
        do {
            game.awaitQuiet(Duration.ofSeconds(1), WAIT);
            if (System.nanoTime() > end) throw new AssertionError("Still speaking after " + WAIT);
        } while (EventPriorityQueue.speaking);
    }

    /**
     * Polls a condition on the server thread until it holds.
     */
    void await(String what, Supplier<Boolean> condition) throws Exception {
        long end = System.nanoTime() + WAIT.toNanos();
        // The condition runs on the server thread every 100 ms; on a timeout the error includes
        // the whole chat.
        while (!game.onServer(condition)) {
            if (System.nanoTime() > end) throw new AssertionError("Timed out waiting until " + what + "; chat: " + game.chat());
            Thread.sleep(100);
        }
    }

    void stop() throws Exception {
        game.stop();
        if (services != null) services.stop();
    }
}
