/*
 * Starts the game with setup_complete already true and every provider set, then checks what
 * loading registered and that companion events reach chat. The two event tests first wait for the
 * companion's first reply and for EventPriorityQueue.speaking to clear. That way the event under
 * test is not queued behind the reply to the join. Chat is counted just before each trigger, so
 * awaitChat looks only at newer lines.
 */
package net.pellatec.aicompanionmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.time.Duration;

import net.pellatec.aicompanionmod.API.providers.ImageAnalysis.OllamaImageAnalyser;
import net.pellatec.aicompanionmod.API.providers.LLM.OpenAILLM;
import net.pellatec.aicompanionmod.API.providers.STT.OpenAISTT;
import net.pellatec.aicompanionmod.API.providers.TTS.ElevenLabsTTS;
import net.pellatec.aicompanionmod.entity.ModEntities;
import net.pellatec.aicompanionmod.entity.custom.EventPriorityQueue;
import net.pellatec.aicompanionmod.items.ModItems;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mod loads with setup already complete and the player joins; subtitles and story events. */
class LoadTest extends AIServicesGame {

    @BeforeAll
    static void start() throws Exception {
        startServices();
        // Written after startServices, which recreates mod.properties from the bundled defaults,
        // and before the launch, so the mod reads these values at startup and not through
        // /reloadAPI.
        configure("LLM_provider=openai", "LLM_API_key=" + KEY, "LLM_model_id=gpt-4o-mini",
                "TTS_provider=elevenlabs", "TTS_API_key=" + KEY, "STT_provider=openai", "STT_API_key=" + KEY,
                "Image_provider=ollama", "Image_model_id=llava", "setup_complete=true");
        // Launcher.start is called directly instead of startGame, because startGame waits for the
        // setup instructions and this join happens with setup already marked complete.
        game = standin.game.Launcher.start(DIR, "Player", true);
    }

    @Test
    void theModLoadsItsRegistriesFilesGameRuleAndProviders() throws Exception {
        // The entity type is looked up by its namespaced id and must be the same object that the
        // mod's registry entry holds.
        assertEquals(ModEntities.COMPANION.get(), BuiltInRegistries.ENTITY_TYPE
                .getOptional(ResourceLocation.fromNamespaceAndPath("aicompanionmod", "companion")).orElseThrow());
        assertEquals("aicompanionmod:orb_of_binding", BuiltInRegistries.ITEM.getKey(ModItems.ORB_OF_BINDING.get()).toString());
        assertTrue(Files.isDirectory(AiCompanionMod.STRUCTURE_DIR));
        assertTrue(Files.exists(DIR.resolve("config/aicompanionmod/mod.properties")));
        // Game rules live on the server, so the read runs on the server thread through onServer.
        // On this freshly created world the rule must be on.
        assertTrue(game.onServer(() -> game.server().overworld().getGameRules().getRule(AiCompanionMod.ALLOW_AI_FREE_BUILD).get()));

        // Each provider field must hold the class picked by the settings written in start, which
        // shows the config was read during loading.
        assertInstanceOf(OpenAILLM.class, AiCompanionMod.llmProvider);
        assertInstanceOf(ElevenLabsTTS.class, AiCompanionMod.ttsProvider);
        assertInstanceOf(OpenAISTT.class, AiCompanionMod.sttProvider);
        assertInstanceOf(OllamaImageAnalyser.class, AiCompanionMod.imageAnalyser);

        try (var logs = Files.list(DIR.resolve("logs/aicompanionmod"))) {
            // A log file whose name starts with "session-" shows that the mod opened its session
            // log.
            assertTrue(logs.anyMatch(log -> log.getFileName().toString().startsWith("session-")));
        }
    }

    @Test
    void aSignificantSoundReachesTheCompanionByItsSubtitle() throws Exception {
        // The subtitle table maps a sound id to the text shown for it.
        assertEquals("Eerie noise", SubtitleRegistry.getSubtitle("minecraft:ambient.cave"));
        game.awaitChat("<Ava>", Duration.ofSeconds(20));
        await(() -> !EventPriorityQueue.speaking, Duration.ofSeconds(20));
        int from = game.chat().size();

        // The sound is played at the player's position with a null player argument, so no player
        // is left out of hearing it.
        game.onServer(() -> game.server().overworld().playSound(null, game.player().blockPosition(),
                SoundEvent.of("minecraft:entity.warden.ambient"), SoundSource.BLOCKS, 1, 1));

        // The companion must relay the sound by its subtitle text, not by its id.
        game.awaitChat("You hear Warden roars", Duration.ofSeconds(20), from);
    }

    @Test
    void aStoryEventReachesTheCompanionsWithinItsRadius() throws Exception {
        // The join spawned the companion, and its answer to the login is spoken first.
        game.awaitChat("<Ava>", Duration.ofSeconds(20));
        await(() -> !EventPriorityQueue.speaking, Duration.ofSeconds(20));
        int from = game.chat().size();

        // 5 is the radius argument. The companion spawned at the join is expected to stand within
        // it.
        game.type("/broadcastStoryEvent 5 The bridge collapsed");

        game.awaitChat("Story event sent to companions.", Duration.ofSeconds(10), from);
        // The reply quotes the event text, which shows the event reached the companion.
        game.awaitChat("<Ava> I noticed \"The bridge collapsed\"", Duration.ofSeconds(20), from);

        // Only operators may broadcast.
        game.player().permissionLevel = 0;
        // At permission level 0 the operator-only command is hidden, so the parser answers as it
        // would for an unknown command.
        from = game.chat().size();
        game.type("/broadcastStoryEvent 5 The bridge is back");
        game.awaitChat("Unknown or incomplete command", Duration.ofSeconds(10), from);
        // Set back to operator level so that later tests in the shared game can still run operator
        // commands.
        game.player().permissionLevel = 4;
    }
}
