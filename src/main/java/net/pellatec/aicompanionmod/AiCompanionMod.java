/*
 * Serves as the Forge entry point and holds the state that the rest of the mod reads. The
 * constructor registers the entity, menu, creative tab and item registries on the mod bus, creates
 * the structure directory and fetches the prompt. On the client only, it also adds overlay
 * listeners and a config screen. It then loads the config, registers a game rule and, if an
 * earlier run finished setup, builds the AI providers without testing them. The static provider
 * fields are written either here at startup or by APISetupManager.VerifyAPIs after a passing
 * connection test.
 */
package net.pellatec.aicompanionmod;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.pellatec.aicompanionmod.API.ImageAnalysisProvider;
import net.pellatec.aicompanionmod.API.LLMProvider;
import net.pellatec.aicompanionmod.API.STTProvider;
import net.pellatec.aicompanionmod.API.TTSProvider;
import net.pellatec.aicompanionmod.client.gui.AiCompanionConfigScreen;
import net.pellatec.aicompanionmod.entity.ModEntities;
import net.pellatec.aicompanionmod.entity.ModMenuTypes;
import net.pellatec.aicompanionmod.entity.client.gui.CompanionInventoryScreen;
import net.pellatec.aicompanionmod.items.ModCreativeModeTabs;
import net.pellatec.aicompanionmod.items.ModItems;
import net.pellatec.aicompanionmod.voice.VoiceControl;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

@Mod(AiCompanionMod.MOD_ID)
public final class AiCompanionMod {
    public static final String MOD_ID = "aicompanionmod";
    public static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Sits under the game directory rather than the config directory, and is created during
     * construction.
     */
    public static final Path STRUCTURE_DIR = FMLPaths.GAMEDIR.get().resolve("aicompanionmod").resolve("structures");
    /**
     * Stays null until registerGameRules runs inside the constructor.
     */
    public static GameRules.Key<GameRules.BooleanValue> ALLOW_AI_FREE_BUILD;
    /**
     * May be null when setup has not finished or the configured provider name is not recognised,
     * so readers of these fields must allow for that.
     */
    public static LLMProvider llmProvider;         // Provider for LLMs
    public static TTSProvider ttsProvider;         // Provider for TTS (Text to Speech)
    public static STTProvider sttProvider;         // Provider for STT (Speech to Text)
    public static ImageAnalysisProvider imageAnalyser;         // Provider for Image Analysis

    public AiCompanionMod(FMLJavaModLoadingContext context) {
        BusGroup modEventBus = context.getModBusGroup();
        ModEntities.ENTITY_TYPES.register(modEventBus);
        ModMenuTypes.MENU_TYPES.register(modEventBus);
        ModCreativeModeTabs.CREATIVE_MODE_TABS.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        // A failure here is rethrown unchecked, which stops the mod from constructing.
        try {
            Files.createDirectories(STRUCTURE_DIR);
        } catch (IOException e) {
            throw new RuntimeException("Failed to create structure directory", e); // Throws an exception if the mod fails to create a structure directory
        }

        PromptSyncManager.fetchPrompt();            // Fetches the prompt on mod start
        // The overlays are client classes, so a dedicated server never loads them.
        if (FMLEnvironment.dist.isClient()) {
            AddGuiOverlayLayersEvent.getBus(modEventBus).addListener(VoiceControl::init);
            AddGuiOverlayLayersEvent.getBus(modEventBus).addListener(SpectatorCharacterRenderer::init);
        }
        // The config must be loaded before the setup-complete check and initialiseProviders,
        // because both read it.
        ModConfig.loadConfig();

        if (FMLEnvironment.dist.isClient()) {
            context.registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class, () ->
                    new ConfigScreenHandler.ConfigScreenFactory((mc, parent) -> new AiCompanionConfigScreen(parent))
            );
        }

        registerGameRules();

        // When setup is not complete the provider fields stay null until VerifyAPIs succeeds.
        if (ModConfig.getSetupComplete()) {     // If setup is complete, init the providers
            APISetupManager.initialiseProviders();
        }

    }

    public static void registerGameRules() {
        // Registers the rule under the player category with a default of true.
        ALLOW_AI_FREE_BUILD = GameRules.register("allowAIFreeBuild", GameRules.Category.PLAYER, GameRules.BooleanValue.create(true));
    }


    @Mod.EventBusSubscriber(modid = AiCompanionMod.MOD_ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class ClientModEvents {
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            // Links the companion menu type to its screen, so opening that menu on the client
            // shows CompanionInventoryScreen.
            MenuScreens.register(ModMenuTypes.COMPANION_MENU.get(), CompanionInventoryScreen::new);
            AiCompanionMod.LOGGER.info("AI Companion Mod client setup complete.");
        }
    }

    @Mod.EventBusSubscriber(modid = AiCompanionMod.MOD_ID)
    public static class CommonModEvents {
        @SubscribeEvent
        public static void onCommonSetup(FMLCommonSetupEvent event) {
            AiCompanionMod.LOGGER.info("AI Companion Mod setup complete.");
        }
    }

}
