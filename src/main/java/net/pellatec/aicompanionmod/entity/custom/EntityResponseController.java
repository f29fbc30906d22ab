/*
 * Turns game events into prompts for a language model and acts on its replies for one companion.
 * AddEvent formats each event as a line in historyStylized, pairs it with a SimplifiedEvent in
 * chatHistory and passes its priority to the EventPriorityQueue. The queue later calls
 * GenerateMessage to build a request from the system prompt, historyAI and the pending lines. It
 * then calls FinaliseMessage with the reply, which runs commands, broadcasts and voices the
 * dialogue, sends any action text to a second request, and requests a summary whose arrival moves
 * the sent lines into historyAI.
 */
package net.pellatec.aicompanionmod.entity.custom;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Pattern;

import net.pellatec.aicompanionmod.AiCompanionMod;
import net.pellatec.aicompanionmod.ModConfig;
import net.pellatec.aicompanionmod.ResponseHandler;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class EntityResponseController {

    List<SimplifiedEvent> chatHistory = new ArrayList<>();  //non-stylized events, parallel to historyStylized
    List<String> historyStylized = new ArrayList<>();   //recent events as formatted lines
    public List<String> historyAI = new ArrayList<>(); //this is a list for dialogue segments + summaries
    String latestUserContext = ""; //recent events joined into the last user message
    private int latestUserContextLines = 0; //how many history lines that message holds
    /**
     * The same limit also caps historyAI in FinaliseMessage.
     */
    int MAX_HISTORY_LENGTH = 20; //this is the number of lines retained in history
    public String latestPrompt = "";
    /**
     * Static, so one system prompt is shared by every companion's controller.
     */
    public static String systemPrompt = "";

    /**
     * Holds the running per-item counts behind merged lines such as "broke 3 stone".
     */
    ConcatenationDictionary historyDictionary = new ConcatenationDictionary();
    ConcatenationDictionary aiHistoryDictionary = new ConcatenationDictionary();
    public CompanionEntity owner;
    EventPriorityQueue eventQueue;
    /**
     * Counts consecutive "said" events from speakers other than the owning player. It is reset to
     * zero whenever that player speaks.
     */
    private int aiMessageCount = 0;

    public EntityResponseController(CompanionEntity owner) {
        this.owner = owner;
        // The queue holds both callbacks and decides when a request is generated.
        this.eventQueue = new EventPriorityQueue(this::GenerateMessage, this::FinaliseMessage);
    }

    /**
     * Each matching block below is an independent if, so one event can add more than one line. An
     * action that matches no block adds no line but still reaches the queue. The two lists always
     * grow together, which keeps an index valid in both.
     */
    public void AddEvent(String actor, String action, String details, BlockPos location, int priority, int count) {
        if (actor.equals("AI")) {
            historyStylized.add(action);
            chatHistory.add(new SimplifiedEvent(actor, action, location));
        }
        if (action.equals("logged in") || action.equals("logged out")) {
            historyStylized.add(String.format("%s %s", actor, action));
            chatHistory.add(new SimplifiedEvent(actor, action, location));
        }
        //concatenate multiple blocks/actions that are the same
        if (List.of("killed", "used", "hit", "ate", "crafted", "picked up", "broke", "placed").contains(action)) {
            if (!actor.equals("You")) {
                boolean concatenated = false;
                boolean inConcatenationRange = true;
                for (int n = 0; n < 3; n++) {
                    // Negative indices occur while the history has fewer than three entries and
                    // are skipped.
                    int idx = chatHistory.size() - 1 - n;
                    if (idx < 0 || idx >= chatHistory.size()) {
                        continue;
                    }
                    inConcatenationRange = inConcatenationRange(chatHistory.get(idx).location(), location, action);
                    if (chatHistory.get(idx).action().equals(action) && chatHistory.get(idx).actor().equals(actor) && inConcatenationRange) {
                        // Example: the player broke 1 stone and now breaks 2 stone nearby. The
                        // count rises to 3 and the old line becomes "Player broke 3 stone". The
                        // count spans the whole current run, so a match two entries back still
                        // receives the full total.
                        historyDictionary.addValue(action, details, count);
                        String formatted = String.format("%s %s %s", actor, action, historyDictionary.formatCategory(action));
                        // Only the newest matching line is rewritten, so the count is added once.
                        historyStylized.set(idx, formatted);
                        concatenated = true;
                        break;
                    }
                }
                if (!concatenated) {
                    // A new line restarts the count from zero, so it lists only its own items.
                    historyDictionary.clearCategory(action);
                    historyDictionary.addValue(action, details, count);
                    historyStylized.add(String.format("%s %s %s", actor, action, historyDictionary.formatCategory(action)));
                    // The stored location is that of the first event in a run. Merged events do
                    // not update it, so later range checks measure from there.
                    chatHistory.add(new SimplifiedEvent(actor, action, location));
                }
            }
        }

        if (List.of("died to", "got advancement", "took", "interacted with", "Opened Chest", "respawned").contains(action)) {
            // The position is written in BlockPos's own string form, so location must not be null
            // here.
            historyStylized.add(String.format("%s %s %s at %s", actor, action, details, location.toString()));
            chatHistory.add(new SimplifiedEvent(actor, action, location));
        }

        if (action.equals("said")) {
            latestPrompt = String.format("%s said \"%s\"", actor, details);
            // Example: two companions speak in turn without the player. The second message makes
            // the count 2, so its event is queued with priority 0 instead of the given value.
            if (!actor.equals(owner.getPlayerName())) {
                aiMessageCount++;
                if (aiMessageCount >= 2) {
                    priority = 0;
                }
            } else {
                aiMessageCount = 0;
            }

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

        // "killed" is here for the companion's own kills; a player's kill was merged above.
        if ((actor.equals("You") || !action.equals("killed")) && List.of("were hurt by", "Player took", "Player gave you", "killed", "You hear", "traveled to dimension", "Player made you wear", "Player put", "see", "have been waiting for", "picked up item", "don't have the correct tool", "gave the player", "finished building", "got stuck", "are trying to place a block", "can't find any", "are missing", "couldn't find", "couldn't find a ").contains(action)) {
            historyStylized.add(String.format("%s %s %s", actor, action, details));
            chatHistory.add(new SimplifiedEvent(actor, action, location));
        }

        if (action.equals("You Respawned")) {
            historyStylized.add(String.format("%s at %s", action, location.toString()));
            chatHistory.add(new SimplifiedEvent(actor, action, location));
        }

        if (action.equals("customEvent")) {
            historyStylized.add(details);
            // The line is the details text alone. Blank actor and action keep the lists paired but
            // never match a merge.
            chatHistory.add(new SimplifiedEvent("", "", location));
        }

        // Every event reaches the queue, including those that added no line.
        eventQueue.add(priority);

        // Only the oldest line of each list is dropped per call.
        if (historyStylized.size() >= MAX_HISTORY_LENGTH) {
            historyStylized.remove(0);
        }
        if (chatHistory.size() >= MAX_HISTORY_LENGTH) {
            chatHistory.remove(0);
        }
    }

    private CompletableFuture<String> GenerateMessage() {
        // The number of lines sent is saved so that FinaliseMessage removes exactly those later,
        // even if new events arrive while the reply is pending.
        latestUserContext = String.join("\n", historyStylized);
        latestUserContextLines = historyStylized.size();
        Map<String, String> latestUserContextMessage = msg("user", latestUserContext);
        List<Map<String, String>> messages = new ArrayList<>();

        String imagePrompt = "";
        // Any failure reading this resource, including a missing one, leaves the image prompt
        // empty.
        if (ModConfig.getImageAnalysisEnabled()) {
            try (InputStream stream = EntityResponseController.class.getResourceAsStream("/assets/aicompanionmod/prompts/image_analysis_prompt_system.md")) {
                imagePrompt = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            } catch (Exception e) {
            }
        }

        String systemContent = String.format("%s %s\n Your name is %s \n Personality: %s\n World Info: you are playing with a player called %s and another AI. \n Current Goal: %s\n Current Mood: %s \n History:\n", systemPrompt, imagePrompt, owner.displayName, owner.personality, owner.getPlayerName(), owner.getCurrentGoal(), owner.getMood());
        messages.add(msg("system", systemContent));
        // Each summary and past reply goes in as its own system message, oldest first, ahead of
        // the pending events.
        for (String msg: historyAI) {
            messages.add(msg("system", msg));

        }
        messages.add(latestUserContextMessage);
        messages.add(msg("user", "Respond to the most recent events."));
        return AiCompanionMod.llmProvider.makeRequest(messages);
}

    private void FinaliseMessage(String message) {
        // Commands are extracted first, and the remaining text is split at the marker. For
        // example, "Sure! Current Action: mine iron" yields the dialogue "Sure!" and the action
        // "mine iron".
        String commandMessage = ResponseHandler.ProcessCommands(message, owner);
        System.out.println(commandMessage);

        String marker = "Current Action:";    //process game actions and dialogue
        // A reply without the marker is all dialogue, with no action.
        int index = commandMessage.indexOf(marker);
        String cleanedMessage = (index < 0 ? commandMessage : commandMessage.substring(0, index)).trim();
        String action = index < 0 ? "" : commandMessage.substring(index + marker.length()).trim();
        System.out.println(action);
        // Action text of two characters or fewer is ignored.
        if (action.length()>2){
            ProcessActions(action);
        }
        String finalMessage = decensor(cleanedMessage);

        // Dialogue of three characters or fewer is neither broadcast nor spoken, but the summary
        // below still runs.
        if (finalMessage.length() > 3) {
            if (!finalMessage.contains("Error")) {
                // Text containing "Error" does not raise the speaking flag. Without TTS the flag
                // is lowered again below.
                EventPriorityQueue.speaking = true;
            }

            try {
                MinecraftServer server = owner.getServer();
                if (server != null) {
                    // Chat messages are sent from the server thread through execute.
                    server.execute(() -> {
                        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                            player.sendSystemMessage(Component.literal(String.format("<%s> %s", owner.getCompanionName(), finalMessage)));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (ModConfig.getTTSEnabled()) {
                AiCompanionMod.ttsProvider.streamTextToSpeech(finalMessage, owner.streamer, owner.voiceID);
            } else {
                EventPriorityQueue.speaking = false;
            }
        }

        // Once the summary arrives the sent lines and the counts are dropped on the server thread,
        // where events are added, so the next prompt holds only newer events plus the last
        // MAX_HISTORY_LENGTH entries of historyAI.
        summariseContext(latestUserContext)
                .thenAccept(summary -> owner.getServer().execute(() -> {
                    historyAI.add(summary);
                    historyAI.add("You said: " + finalMessage);
                    // Keeps the newest MAX_HISTORY_LENGTH entries. With 22 entries after the two
                    // adds, the first 2 are removed.
                    historyAI.subList(0, Math.max(0, historyAI.size() - MAX_HISTORY_LENGTH)).clear();
                    latestUserContext = "";
                    // Example: 5 lines were sent and 8 are present now. The first 5 are removed in
                    // both lists and the 3 newer ones remain.
                    int sent = Math.min(latestUserContextLines, historyStylized.size());
                    historyStylized.subList(0, sent).clear();
                    chatHistory.subList(0, sent).clear();
                    // All counts are cleared, so the next matching event starts a fresh line.
                    historyDictionary.clear();
                }))
                .exceptionally(err -> {
                    err.printStackTrace();
                    return null;
                });

    }

    /**
     * Sends a separate request made of the action prompt and the task text. Its response goes
     * through ProcessCommands, whose returned text is not used.
     */
    private void ProcessActions(String action) {
        List<Map<String, String>> messages = new ArrayList<>();

        String actionPrompt = "";
        try (InputStream stream = EntityResponseController.class.getResourceAsStream("/assets/aicompanionmod/prompts/action_prompt.md")) {
            actionPrompt = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
        }

        String fullPrompt = String.format("%s Current Task: %s", actionPrompt, action);

        messages.add(msg("system", fullPrompt));
        AiCompanionMod.llmProvider.makeRequest(messages).thenAccept(response -> {
            System.out.println(response);
            ResponseHandler.ProcessCommands(response, owner);
        });

    }

    /**
     * Only "broke" and "placed" have a limit. Block positions must be less than 10 blocks apart in
     * straight-line distance. (0,64,0) and (6,64,8) are exactly 10 apart, so they start a new
     * line.
     */
    private boolean inConcatenationRange(BlockPos pos1, BlockPos pos2, String action) {
        Map<String, Integer> concatenationDistances = Map.of( // define custom ranges per action
                "broke", 10,
                "placed", 10
        );

        if (!concatenationDistances.containsKey(action)) {
            return true; // no distance limit for this action
        }

        Vec3 vec1 = new Vec3(pos1.getX(), pos1.getY(), pos1.getZ());
        Vec3 vec2 = new Vec3(pos2.getX(), pos2.getY(), pos2.getZ());

        if (vec1.distanceTo(vec2) < concatenationDistances.get(action)) {
            return true;
        }
        return false;
    }

    private Map<String, String> msg(String role, String content) {
        return Map.of("role", role, "content", content);
    }

    /**
     * Patterns run in insertion order. Each whole-word form is tried before its suffix form, and
     * $1 keeps any trailing letters such as "ing". Matching ignores case, but the replacements are
     * always lowercase.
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
        for (var entry : REPLACEMENTS.entrySet()) {
            result = entry.getKey().matcher(result).replaceAll(entry.getValue());
        }
        return result;
    }

    /**
     * Builds one system message from the summarising prompt, the companion's name and the event
     * lines. A resource that fails to load leaves the prompt empty.
     */
    private CompletableFuture<String> summariseContext(String context) {
        String prompt = "";
        try (InputStream stream = EntityResponseController.class.getResourceAsStream("/assets/aicompanionmod/prompts/summarising_prompt.md")) {
            prompt = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
        }

        List<Map<String, String>> messages = List.of(
                msg("system", String.format("%s \n Your Name is %s\n Recent Events:\n%s", prompt, owner.displayName, context))
        );

        return AiCompanionMod.llmProvider.makeRequest(messages);
    }
}
