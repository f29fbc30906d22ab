/*
 * Checks that the configured AI backends (language model, text to speech, speech to text and image
 * analysis) can be reached, and reports each step in the client chat. BeginSetup only posts
 * instructions, with clickable parts that open the config file and run /reloadAPI. VerifyAPIs
 * reloads the config and then tests the four services in a fixed order on one background thread,
 * stopping at the first failure and posting a retry link. Each provider that passes its test is
 * stored in a static field of AiCompanionMod, and setup is marked complete only when all four pass
 * or are disabled. initialiseProviders and the create methods build providers straight from the
 * config without any connection test.
 */
package net.pellatec.aicompanionmod;

import java.net.URI;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.pellatec.aicompanionmod.API.ImageAnalysisProvider;
import net.pellatec.aicompanionmod.API.LLMProvider;
import net.pellatec.aicompanionmod.API.STTProvider;
import net.pellatec.aicompanionmod.API.TTSProvider;
import net.pellatec.aicompanionmod.API.providers.ImageAnalysis.CheemsImageAnalyser;
import net.pellatec.aicompanionmod.API.providers.ImageAnalysis.OllamaImageAnalyser;
import net.pellatec.aicompanionmod.API.providers.ImageAnalysis.OpenAIImageAnalyser;
import net.pellatec.aicompanionmod.API.providers.LLM.CheemsLLM;
import net.pellatec.aicompanionmod.API.providers.LLM.OllamaLLM;
import net.pellatec.aicompanionmod.API.providers.LLM.OpenAILLM;
import net.pellatec.aicompanionmod.API.providers.LLM.Player2LLM;
import net.pellatec.aicompanionmod.API.providers.STT.CheemsSTT;
import net.pellatec.aicompanionmod.API.providers.STT.OllamaSTT;
import net.pellatec.aicompanionmod.API.providers.STT.OpenAISTT;
import net.pellatec.aicompanionmod.API.providers.STT.Player2STT;
import net.pellatec.aicompanionmod.API.providers.TTS.CheemsTTS;
import net.pellatec.aicompanionmod.API.providers.TTS.ElevenLabsTTS;
import net.pellatec.aicompanionmod.API.providers.TTS.Player2TTS;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraftforge.fml.loading.FMLPaths;

public class APISetupManager {
    /**
     * A single worker thread runs verification jobs one after another, so two quick /reloadAPI
     * clicks queue up instead of mixing their chat output. Making it a daemon thread means a
     * pending job does not keep the JVM alive when the game exits.
     */
    private static final ExecutorService API_EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "AICompanion-API-Setup");
        t.setDaemon(true);
        return t;
    });

    /**
     * Every chat call here comes from the worker thread, so the message is handed to the client
     * thread with execute rather than added to the chat GUI directly.
     */
    private static void chat(Component message) {
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> mc.gui.getChat().addMessage(message));
    }

    private static void chat(String text, ChatFormatting color) {
        chat(Component.literal(text).withStyle(color));
    }

    private static void chat(String text) { chat(Component.literal(text)); }

    /**
     * One shared component is posted after whichever step fails. Clicking it runs the /reloadAPI
     * command again.
     */
    private static final MutableComponent retryMessage = Component.literal("Click ")
            .append(Component.literal("§a[here]")
                    .withStyle(style -> style.withClickEvent(new ClickEvent.RunCommand("/reloadAPI"))
                            .withHoverEvent(new HoverEvent.ShowText(Component.literal("Run Reload API Command")))))
            .append(Component.literal(" to retry."));

    /**
     * Only posts two instruction messages and performs no checks. Verification starts when the
     * player clicks the /reloadAPI part.
     */
    public static void BeginSetup() {
        // This resolves to the properties file itself, not a directory, because the OpenFile click
        // below opens it directly.
        Path modConfigDir = FMLPaths.CONFIGDIR.get().resolve("aicompanionmod/mod.properties");

        MutableComponent welcomeMsg = Component.literal("Welcome to The AI Companion Mod! Your config has either been changed or has not been set. Click ");
        welcomeMsg.append(Component.literal("§a[here]")
                        .withStyle(style -> style.withClickEvent(new ClickEvent.OpenFile(modConfigDir))
                                .withHoverEvent(new HoverEvent.ShowText(Component.literal("Open Config File")))))
                .append(" to open the config file and ")
                .append(Component.literal("§a[here]")
                        .withStyle(style -> style.withClickEvent(new ClickEvent.OpenUrl(URI.create("https://modguide.example/guides/getting-started")))
                                .withHoverEvent(new HoverEvent.ShowText(Component.literal("Open Installation Guide (In Browser)")))))
                .append(" for a guide on how to fill it out.");

        chat(welcomeMsg);

        MutableComponent apiConfigMsg = Component.literal("Once you have completed the relevant sections of the file, click ");
        apiConfigMsg.append(Component.literal("§a[here]")
                        .withStyle(style -> style.withClickEvent(new ClickEvent.RunCommand("/reloadAPI"))
                                .withHoverEvent(new HoverEvent.ShowText(Component.literal("Run Reload API Command")))))
                .append(" to verify the validity of your API keys.");

        chat(apiConfigMsg);
    }

    public static void VerifyAPIs() {
        // All of the blocking waits happen inside this job, so the caller returns at once. With
        // four enabled services the job can block for up to 20 seconds (4 × 5 s).
        API_EXECUTOR.execute(() -> {
            // The config is re-read first so that edits made since the last load are used by the
            // create methods below.
            ModConfig.loadConfig();

            chat("Resolving LLM...");
            LLMProvider llmProvider = createLLMProvider();

            boolean llmResolved = false;
            if (llmProvider != null) {
                chat("Connecting to " + llmProvider.getDisplayName() + " ...", ChatFormatting.YELLOW);
                try {
                    // Waits at most 5 seconds. Only the exact string "Success" counts as a pass,
                    // and any other string is shown in red as the reason. Any exception, whether a
                    // timeout or a failure inside the future, is reported with the same timed-out
                    // message.
                    String result = llmProvider.testConnection().get(5, TimeUnit.SECONDS);

                    if (result.equals("Success")) {
                        chat("Successfully Connected to " + llmProvider.getDisplayName(), ChatFormatting.GREEN);
                        // The shared field is replaced only after a passing test, so a failed
                        // check leaves whatever provider was there before.
                        AiCompanionMod.llmProvider = llmProvider;
                        llmResolved = true;
                    } else {
                        chat(result, ChatFormatting.RED);
                    }
                } catch (Exception e) {
                    chat("Error: Connection timed out.", ChatFormatting.RED);
                }
            } else {
                chat("Error: No LLM detected. Please verify you have properly completed the config file.", ChatFormatting.RED);
            }

            // The job stops at the first unresolved service, so later services are not tested
            // until this one passes.
            if (!llmResolved) {
                chat(retryMessage);
                return;
            }

            boolean ttsResolved = false;
            // A disabled service counts as resolved, and its AiCompanionMod field is left
            // unchanged.
            if (!ModConfig.getTTSEnabled()) {
                chat("Text to speech disabled in config, skipping...");
                ttsResolved = true;
            } else {
                chat("Resolving TTS...");
                TTSProvider ttsProvider = createTTSProvider();

                if (ttsProvider != null) {
                    chat("Connecting to " + ttsProvider.getDisplayName() + " ...", ChatFormatting.YELLOW);
                    try {
                        String result = ttsProvider.testConnection().get(5, TimeUnit.SECONDS);

                        if (result.equals("Success")) {
                            chat("Successfully Connected to " + ttsProvider.getDisplayName(), ChatFormatting.GREEN);
                            AiCompanionMod.ttsProvider = ttsProvider;
                            ttsResolved = true;
                        } else {
                            chat(result, ChatFormatting.RED);
                        }
                    } catch (Exception e) {
                        chat("Error: Connection timed out.", ChatFormatting.RED);
                    }
                } else {
                    chat("Error: No TTS detected. Please verify you have properly completed the config file.", ChatFormatting.RED);
                }
            }

            // Same early stop as for the language model: speech to text and image analysis are not
            // checked until text to speech passes or is disabled.
            if (!ttsResolved) {
                chat(retryMessage);
                return;
            }

            boolean sttResolved = false;
            if (!ModConfig.getSTTEnabled()) {
                chat("Voice chat disabled in config, skipping...");
                sttResolved = true;
            } else {
                chat("Resolving STT...");
                STTProvider sttProvider = createSTTProvider();

                if (sttProvider != null) {
                    chat("Connecting to " + sttProvider.getDisplayName() + " ...", ChatFormatting.YELLOW);
                    try {
                        String result = sttProvider.testConnection().get(5, TimeUnit.SECONDS);

                        if (result.equals("Success")) {
                            chat("Successfully Connected to " + sttProvider.getDisplayName(), ChatFormatting.GREEN);
                            AiCompanionMod.sttProvider = sttProvider;
                            sttResolved = true;
                        } else {
                            chat(result, ChatFormatting.RED);
                        }
                    } catch (Exception e) {
                        chat("Error: Connection timed out.", ChatFormatting.RED);
                    }
                } else {
                    chat("Error: No STT detected. Please verify you have properly completed the config file.", ChatFormatting.RED);
                }
            }

            // Image analysis is never reached while speech to text is enabled but failing.
            if (!sttResolved) {
                chat(retryMessage);
                return;
            }

            boolean imageAnalysisResolved = false;
            if (!ModConfig.getImageAnalysisEnabled()) {
                chat("Image Analysis disabled in config, skipping...");
                imageAnalysisResolved = true;
            } else {
                chat("Resolving Image Analyser..");
                ImageAnalysisProvider imageAnalyser = createImageAnalyser();

                if (imageAnalyser != null) {
                    chat("Connecting to " + imageAnalyser.getDisplayName() + " ...", ChatFormatting.YELLOW);
                    try {
                        String result = imageAnalyser.testConnection().get(5, TimeUnit.SECONDS);

                        if (result.equals("Success")) {
                            chat("Successfully Connected to " + imageAnalyser.getDisplayName(), ChatFormatting.GREEN);
                            AiCompanionMod.imageAnalyser = imageAnalyser;
                            imageAnalysisResolved = true;
                        } else {
                            chat(result, ChatFormatting.RED);
                        }
                    } catch (Exception e) {
                        chat("Error: Connection timed out.", ChatFormatting.RED);
                    }
                } else {
                    chat("Error: No Image Analyser detected. Please verify you have properly completed the config file.", ChatFormatting.RED);
                }
            }

            // This is the last gate. Past it, every service has either passed or been skipped as
            // disabled.
            if (!imageAnalysisResolved) {
                chat(retryMessage);
                return;
            }

            chat("Setup Complete!", ChatFormatting.GREEN);
            MutableComponent spawnMessage = Component.literal("Click ")
                    .append(Component.literal("§a[here]")
                            .withStyle(style -> style.withClickEvent(new ClickEvent.RunCommand("/reloadCompanions"))
                                    .withHoverEvent(new HoverEvent.ShowText(Component.literal("Complete Setup")))))
                    .append(Component.literal(" to complete setup."));
            chat(spawnMessage);
            // The flag is written only on this path. On the next start the AiCompanionMod
            // constructor reads it to decide whether to call initialiseProviders.
            ModConfig.markSetupComplete();
        });
    }

    /**
     * Builds providers at startup without testing them. The language model field is always
     * assigned, even with null when the provider name is not recognised. The other fields are
     * assigned only when their service is enabled, so a disabled service keeps its previous value.
     */
    public static void initialiseProviders() {
        AiCompanionMod.llmProvider = createLLMProvider();
        
        if (ModConfig.getTTSEnabled()) {
            AiCompanionMod.ttsProvider = createTTSProvider();
        }

        if (ModConfig.getSTTEnabled()) {
            AiCompanionMod.sttProvider = createSTTProvider();
        }

        if (ModConfig.getImageAnalysisEnabled()) {
            AiCompanionMod.imageAnalyser = createImageAnalyser();
        }
    }

    /**
     * Compares the configured provider name by exact, case-sensitive match, and returns null for
     * any other name, which VerifyAPIs reports as "No LLM detected". Each branch takes only the
     * config values its constructor needs: for example, "ollama" with model "m" gives new
     * OllamaLLM("m") and ignores the API key, while "player2" takes neither key nor model.
     */
    public static LLMProvider createLLMProvider() {
        ModConfig.providerInfo info = ModConfig.getLLMInfo();

        if (info.provider().equals("openai")) {
            return new OpenAILLM(info.APIKey(), info.modelID());
        } else if (info.provider().equals("player2")) {
            return new Player2LLM();
        } else if (info.provider().equals("ollama")) {
            return new OllamaLLM(info.modelID());
        } else if (info.provider().equals("cheems")) {
            return new CheemsLLM(info.APIKey());
        }

        return null;
    }

    /**
     * Only "elevenlabs", "player2" and "cheems" are accepted here, so a name such as "openai" that
     * works for the language model returns null for text to speech.
     */
    public static TTSProvider createTTSProvider() {
        ModConfig.providerInfo info = ModConfig.getTTSInfo();

        if (info.provider().equals("elevenlabs")) {
            return new ElevenLabsTTS(info.APIKey(), info.modelID());
        } else if (info.provider().equals("player2")) {
            return new Player2TTS(info.modelID());
        } else if (info.provider().equals("cheems")) {
            return new CheemsTTS(info.APIKey());
        }

        return null;
    }

    /**
     * Accepts the same four names as createLLMProvider, with the same null result for anything
     * else.
     */
    public static STTProvider createSTTProvider() {
        ModConfig.providerInfo info = ModConfig.getSTTInfo();

        if (info.provider().equals("openai")) {
            return new OpenAISTT(info.APIKey(), info.modelID());
        } else if (info.provider().equals("player2")) {
            return new Player2STT();
        } else if (info.provider().equals("ollama")) {
            return new OllamaSTT(info.modelID());
        } else if (info.provider().equals("cheems")) {
            return new CheemsSTT(info.APIKey());
        }

        return null;
    }

    /**
     * There is no "player2" branch for image analysis, so that name returns null and fails
     * verification when the service is enabled.
     */
    public static ImageAnalysisProvider createImageAnalyser() {
        ModConfig.providerInfo info = ModConfig.getImageAnalyserInfo();

        if (info.provider().equals("openai")) {
            return new OpenAIImageAnalyser(info.APIKey(), info.modelID());
        } else if (info.provider().equals("ollama")) {
            return new OllamaImageAnalyser(info.modelID());
        } else if (info.provider().equals("cheems")) {
            return new CheemsImageAnalyser(info.APIKey());
        }

        return null;
    }
}
