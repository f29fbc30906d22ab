/*
 * Turns game events into short text lines for a spectator and asks a language model to comment on
 * them. AddEvent formats each event, or merges it into an earlier line, in historyStylized, and
 * keeps chatHistory aligned with it line for line. It also feeds the event's priority to an
 * EventPriorityQueue. When that queue fires, GenerateMessage sends the prompt files, the name, the
 * personality, earlier summaries and the current lines to the model. FinaliseMessage posts the
 * reply to the players, can speak it aloud, and has the model summarise the lines it answered;
 * those lines then move from the live history into historyAI.
 */
package net.pellatec.aicompanionmod.entity.custom;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.pellatec.aicompanionmod.AiCompanionMod;
import net.pellatec.aicompanionmod.ModConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class SpectatorResponseController {
    /**
     * Index-aligned with historyStylized: every branch of AddEvent either adds to both lists or
     * rewrites the same index, and trimming removes the same number of lines from each.
     */
    List<SimplifiedEvent> chatHistory = new ArrayList<>();
    List<String> historyStylized = new ArrayList<>();
    /**
     * Earlier summaries and replies, sent before the current lines as separate system messages.
     */
    public List<String> historyAI = new ArrayList<>();
    String latestUserContext = "";
    private int latestUserContextLines = 0; // how many history lines that message holds
    int MAX_HISTORY_LENGTH = 20;
    /**
     * Collects details per action for merged lines. A category is cleared whenever a new line for
     * that action starts, and the whole dictionary is cleared after each reply is processed.
     */
    ConcatenationDictionary historyDictionary = new ConcatenationDictionary();
    EventPriorityQueue eventQueue;
    private SpectatorEntity owner;

    public SpectatorResponseController(SpectatorEntity owner) {
        this.owner = owner;
        // The queue calls GenerateMessage when its total reaches its threshold, and passes the
        // result to FinaliseMessage.
        eventQueue = new EventPriorityQueue(() -> GenerateMessage(), msg -> FinaliseMessage(msg));
    }

    public void AddEvent(String actor,
                         String action,
                         String details,
                         BlockPos location,
                         int priority,
                         int count) {
        // --- Add event, concatenating repeated actions within ~3 steps as a natural language list ---
        if (action.equals("logged in") || action.equals("logged out")) {
            historyStylized.add(String.format("%s %s", actor, action));
            chatHistory.add(new SimplifiedEvent(actor, action, location));
        }

        // Looks back over the three newest lines, newest first, and merges into the first one with
        // the same action and actor that is close enough. That line is rewritten instead of a new
        // one being added.
        if (List.of("killed", "used", "hit", "ate", "crafted", "picked up", "broke", "placed").contains(action)) {
            boolean concatenated = false;
            boolean inConcatenationRange = true;
            for (int n = 0; n < 3; n++) {
                int idx = chatHistory.size() - 1 - n;
                if (idx >= 0 && idx < chatHistory.size()) {
                    // Only broke and placed have a distance limit; the other actions in this list
                    // merge at any distance.
                    inConcatenationRange = inConcatenationRange(chatHistory.get(idx).location(), location, action);
                    if (chatHistory.get(idx).action().equals(action) && chatHistory.get(idx).actor().equals(actor) && inConcatenationRange) {
                        historyDictionary.addValue(action, details, count);
                        String formatted = String.format("%s %s %s", actor, action, historyDictionary.formatCategory(action));
                        // idx comes from chatHistory but is applied to historyStylized, which
                        // depends on the two lists staying aligned.
                        historyStylized.set(idx, formatted);
                        concatenated = true;
                        break;
                    }
                }
            }
            if (!concatenated) {
                // A new line restarts the count, so it lists only its own items.
                historyDictionary.clearCategory(action);
                historyDictionary.addValue(action, details, count);
                historyStylized.add(String.format("%s %s %s", actor, action, historyDictionary.formatCategory(action)));
                chatHistory.add(new SimplifiedEvent(actor, action, location));
            }
        }

        if (List.of("died to", "got advancement", "took", "interacted with", "Opened Chest", "respawned").contains(action)) {
            historyStylized.add(String.format("%s %s %s at %s", actor, action, details, location.toString()));
            chatHistory.add(new SimplifiedEvent(actor, action, location));
        }

        if (action.equals("said")) {
            historyStylized.add(String.format("%s %s \"%s\"", actor, action, details));
            chatHistory.add(new SimplifiedEvent(actor, action, location));
        }

        if (action.equals("played song")) {
            historyStylized.add(String.format("%s %s %s", actor, action, details));
            chatHistory.add(new SimplifiedEvent(actor, action, location));
        }

        if (action.equals("Player slept in bed")) {
            historyStylized.add(action);
            chatHistory.add(new SimplifiedEvent(actor, action, location));
        }

        if (action.equals("customEvent")) {
            historyStylized.add(details);
            // Empty actor and action mean a custom line never matches a merge, while the two lists
            // keep the same length.
            chatHistory.add(new SimplifiedEvent("", "", location));
        }
        // Runs for every event, including actions that match none of the branches above; those add
        // no line but still raise the total.
        eventQueue.add(priority);

        // --- Cap history size ---
        if (historyStylized.size() >= MAX_HISTORY_LENGTH) {
            historyStylized.remove(0);
        }
        if (chatHistory.size() >= MAX_HISTORY_LENGTH) {
            chatHistory.remove(0);
        }
    }

    private CompletableFuture<String> GenerateMessage() {
        // Records both the text sent and its line count, so FinaliseMessage can later drop exactly
        // that many lines from the front and keep lines added in the meantime.
        latestUserContext = String.join("\n", historyStylized);
        latestUserContextLines = historyStylized.size();
        Map<String, String> latestUserContextMessage = msg("user", latestUserContext);
        List<Map<String, String>> messages = new ArrayList<>();
        String imagePrompt = "";
        // The image analysis prompt is added only when that option is enabled. As with the other
        // prompt files, a missing or unreadable resource leaves an empty string.
        if (ModConfig.getImageAnalysisEnabled()) {
            try (InputStream stream = EntityResponseController.class.getResourceAsStream("/assets/aicompanionmod/prompts/image_analysis_prompt_system.md")) {
                imagePrompt = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            } catch (Exception ignored) {}
        }

        // --- Load system prompt ---
        String systemPrompt = "";
        try (InputStream stream = EntityResponseController.class.getResourceAsStream("/assets/aicompanionmod/prompts/spectator_prompt.md")) {
            systemPrompt = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception ignored) {}

        // Insert name and personality
        String systemContent = String.format("%s %s\n Your name is %s \n Personality: %s\n History:\n",
                systemPrompt,
                imagePrompt,
                owner.displayName,
                owner.personality);
        // Message order: one system message with the prompts, name and personality, then each
        // historyAI entry as its own system message, then the current lines and a fixed
        // instruction as user messages.
        messages.add(msg("system", systemContent));

        for (String msg : historyAI) messages.add(msg("system", msg));
        messages.add(latestUserContextMessage);
        messages.add(msg("user", "Respond to the most recent events."));

        return AiCompanionMod.llmProvider.makeRequest(messages);
    }

    private void FinaliseMessage(String message) {
        // --- Decensor AI text ---
        String finalMessage = decensor(message);

        // Send chat if not empty (or silence)
        if (finalMessage.length() > 3) {
            // Replies of three characters or fewer after decensoring are neither posted nor
            // spoken, but they are still summarised below. speaking is EventPriorityQueue's static
            // flag, which blocks new generations; replies containing "Error" do not set it.
            if (!finalMessage.contains("Error")) EventPriorityQueue.speaking = true;
            try {
                Minecraft mc = Minecraft.getInstance();
                MinecraftServer server = mc.getSingleplayerServer();
                // getSingleplayerServer returns null when no integrated server is running, and
                // then no chat line is sent.
                if (server != null) {
                    // The chat messages are sent on the server thread through execute, not on the
                    // thread that completed the model request.
                    server.execute(() -> {
                        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                            player.sendSystemMessage(Component.literal(String.format("<%s> %s", owner.displayName, finalMessage)));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With TTS on, speaking stays set here; with TTS off it is cleared at once, so the
            // next generation is not held back.
            if (ModConfig.getTTSEnabled()) {
                AiCompanionMod.ttsProvider.streamTextToSpeech(finalMessage, owner.streamer, owner.voiceID);
            } else {
                EventPriorityQueue.speaking = false;
            }
        }
        // --- Summarize AI context ---
        // Runs on the server thread, where events are added; only the lines that were sent are
        // dropped, and historyAI keeps its last MAX_HISTORY_LENGTH entries.
        summariseContext(latestUserContext).thenAccept(summary -> Minecraft.getInstance().getSingleplayerServer().execute(() -> {
            historyAI.add(summary);
            historyAI.add("You said: " + finalMessage);
            // For example, 22 entries after the two additions lose their first 2.
            historyAI.subList(0, Math.max(0, historyAI.size() - MAX_HISTORY_LENGTH)).clear();
            latestUserContext = "";
            // --- Clear sent history ---
            int sent = Math.min(latestUserContextLines, historyStylized.size());
            historyStylized.subList(0, sent).clear();
            chatHistory.subList(0, sent).clear();
            historyDictionary.clear();
        })).exceptionally(err -> {
            err.printStackTrace();
            return null;
        });
    }

    /**
     * Example for broke: (0,64,0) and (6,64,8) are exactly 10 blocks apart, which is not under the
     * limit of 10, so these events go on separate lines.
     */
    private boolean inConcatenationRange(BlockPos pos1, BlockPos pos2, String action) {
        Map<String, Integer> concatenationDistances = Map.of("broke", 10,
                "placed", 10);
        if (!concatenationDistances.containsKey(action)) return true;
        Vec3 vec1 = new Vec3(pos1.getX(), pos1.getY(), pos1.getZ());
        Vec3 vec2 = new Vec3(pos2.getX(), pos2.getY(), pos2.getZ());
        if (vec1.distanceTo(vec2) < concatenationDistances.get(action)) {
            return true;
        }
        return false;
    }

    // --- Utility ---
    private Map<String, String> msg(String role, String content) {
        // Map.of rejects null values, so role and content must both be non-null.
        return Map.of("role", role, "content", content);
    }

    /**
     * Patterns run in insertion order: first the exact masked word, then the masked stem followed
     * by more word characters, whose ending $1 keeps. Matching ignores case, but the restored stem
     * is always lower-case.
     */
    public static String decensor(String text) {
        Map<Pattern, String> REPLACEMENTS = new LinkedHashMap<>();
        REPLACEMENTS.put(Pattern.compile("\\bf\\*ck\\b", Pattern.CASE_INSENSITIVE), "fuck");
        REPLACEMENTS.put(Pattern.compile("\\bf\\*ck(\\w*)", Pattern.CASE_INSENSITIVE), "fuck$1");
        REPLACEMENTS.put(Pattern.compile("\\bsh\\*t\\b", Pattern.CASE_INSENSITIVE), "shit");
        REPLACEMENTS.put(Pattern.compile("\\bsh\\*t(\\w*)", Pattern.CASE_INSENSITIVE), "shit$1");
        REPLACEMENTS.put(Pattern.compile("\\bb\\*tch\\b", Pattern.CASE_INSENSITIVE), "bitch");
        REPLACEMENTS.put(Pattern.compile("\\bb\\*tch(\\w*)", Pattern.CASE_INSENSITIVE), "bitch$1");

        String result = text;
        for (Map.Entry<Pattern,String> entry : REPLACEMENTS.entrySet()) {
            Matcher matcher = entry.getKey().matcher(result);
            result = matcher.replaceAll(entry.getValue());
        }
        return result;
    }

    /**
     * Sends one system message that combines the summarising prompt, the name and the events;
     * FinaliseMessage stores the result as a historyAI entry.
     */
    private CompletableFuture<String> summariseContext(String context) {
        // --- Load prompt from file ---
        String prompt = "";
        try (InputStream stream = EntityResponseController.class.getResourceAsStream("/assets/aicompanionmod/prompts/summarising_prompt.md")) {
            prompt = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception ignored) {}

        List<Map<String, String>> messages = List.of(
                msg("system", String.format("%s \n Your Name is %s\n Recent Events:\n%s",
                        prompt,
                        owner.displayName,
                        context))
        );
        return AiCompanionMod.llmProvider.makeRequest(messages);
    }
}
