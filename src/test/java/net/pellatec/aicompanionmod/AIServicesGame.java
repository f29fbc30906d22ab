package net.pellatec.aicompanionmod;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;

import standin.aiservices.AIServices;
import standin.game.Launcher;

/**
 * What the provider tests share: the AI services stand-in on a free port, mod.properties pointed
 * at it through api_base_url before the game starts, and the game with the mod in the working
 * directory.
 */
abstract class AIServicesGame {
    static final String KEY = "sk-test-key";
    static final Path DIR = Path.of("").toAbsolutePath();
    static final Path RAW = DIR.resolve("ai-services/raw/example-user/companion-data/main");
    static final Path PLAYER2_SPEAKER = DIR.resolve("ai-services/player2");
    static final Path MICROPHONE = DIR.resolve("ai-services/microphone.wav");
    static AIServices services;
    static Launcher game;

    static void startServices() throws Exception {
        // These folders are cleared so each test class starts with no config, world, logs or
        // served files left from an earlier class. Reverse order deletes files before their
        // folders.
        for (String folder : List.of("config", "saves", "logs", "aicompanionmod", "ai-services")) {
            if (!Files.exists(DIR.resolve(folder))) continue;
            try (Stream<Path> paths = Files.walk(DIR.resolve(folder))) {
                for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) Files.delete(path);
            }
        }
        // The raw folder was just deleted with ai-services, and subclasses write served files into
        // it.
        Files.createDirectories(RAW);
        // Port 0 takes any free port. port() reads it back for the base URL.
        services = AIServices.start(0, KEY, DIR.resolve("ai-services/raw"), PLAYER2_SPEAKER, MICROPHONE);
        Path config = DIR.resolve("config/aicompanionmod/mod.properties");
        Files.createDirectories(config.getParent());
        try (InputStream in = ModConfig.class.getResourceAsStream("/config/mod.properties")) {
            // This relies on the bundled defaults holding an "api_base_url=" entry to fill in.
            Files.writeString(config, new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("api_base_url=", "api_base_url=http://127.0.0.1:" + services.port()));
        }
    }

    /** Returns once the join has shown the setup instructions. */
    static void startGame() throws Exception {
        game = Launcher.start(DIR, "Player", true);
        game.awaitChat("to verify the validity of your API keys.", Duration.ofSeconds(10));
    }

    /**
     * Each subclass runs this after its tests. The null checks cover a start that failed before
     * the game or services existed.
     */
    @AfterAll
    static void stopAll() throws Exception {
        if (game != null) game.stop();
        if (services != null) services.stop();
    }

    /** Edits mod.properties as the player does, one key=value each. */
    static void configure(String... settings) throws IOException {
        for (String setting : settings) {
            // Splits at the first '=', so values may contain '='. A setting without '=' throws.
            int eq = setting.indexOf('=');
            ModConfig.setConfigValue(setting.substring(0, eq), setting.substring(eq + 1));
        }
    }

    /** Only the LLM checked, then /reloadAPI; the chat lines it added once it has ended. */
    static List<String> reloadLLM(String provider, String key, String model) throws Exception {
        // The other checks are switched off so that only the LLM decides the outcome.
        configure("LLM_provider=" + provider, "LLM_API_key=" + key, "LLM_model_id=" + model,
                "enable_TTS=false", "enable_voice_input=false", "enable_image_analysis=false");
        return reloadAPI();
    }

    /** Runs /reloadAPI; the chat lines it added once it has ended, in success or with the retry link. */
    static List<String> reloadAPI() throws Exception {
        // Only lines added after the command are returned, so earlier runs cannot end the wait.
        int from = game.chat().size();
        game.type("/reloadAPI");
        long end = System.nanoTime() + Duration.ofSeconds(40).toNanos();
        while (System.nanoTime() < end) {
            List<String> lines = game.chat().subList(from, game.chat().size());
            // "to retry." ends a failed run and "to complete setup." ends a passing one.
            if (lines.stream().anyMatch(line -> line.endsWith("to retry.") || line.endsWith("to complete setup."))) {
                return lines;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("/reloadAPI did not end: " + game.chat().subList(from, game.chat().size()));
    }

    /** After a passing /reloadAPI: the companion spawned near the player, once. */
    static void spawnCompanion() throws Exception {
        // The companion is kept between calls, so later providers reuse the first one.
        if (CompanionResolver.getCurrent() == null) {
            game.type("/reloadCompanions");
            await(() -> CompanionResolver.getCurrent() != null, Duration.ofSeconds(10));
        }
    }

    static void await(BooleanSupplier condition, Duration timeout) throws InterruptedException {
        long end = System.nanoTime() + timeout.toNanos();
        while (!condition.getAsBoolean()) {
            // The condition is tested before the deadline, so it is checked at least once even
            // with a zero timeout.
            if (System.nanoTime() > end) throw new AssertionError("Not within " + timeout);
            Thread.sleep(50);
        }
    }
}
