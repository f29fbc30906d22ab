/*
 * Runs a configured world with speech off in which the AI service answers chat and the companion
 * acts on each reply; tests type chat or commands, then wait for chat lines or poll server state.
 * The expected chat shows the reply repeating the player's message, so typed tags and a Current
 * Action line run as if the model had written them. One test builds an EventPriorityQueue
 * directly, without the game.
 */
package net.pellatec.aicompanionmod.entity.custom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.IntStream;

import net.pellatec.aicompanionmod.entity.custom.action.actions.MineBlockAction;
import net.pellatec.aicompanionmod.entity.custom.action.actions.WaitAction;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The companion answers chat through the LLM, runs the tags of its replies and
 * obeys the debug commands, with speech off.
 */
class CompanionReplyTest {
    static CompanionGame game;
    static CompanionEntity companion;

    @BeforeAll
    static void start() throws Exception {
        game = CompanionGame.start(true, "enable_TTS=false");
        companion = game.spawnCompanion();
    }

    @AfterAll
    static void stop() throws Exception {
        game.stop();
    }

    @Test
    void chatIsAnsweredInChatAndSummarisedIntoMemory() throws Exception {
        // Waiting for quiet first keeps earlier replies out of the chat range checked below.
        game.settle();
        int from = game.game.chat().size();
        game.game.type("Hello Ava, nice day");
        game.game.awaitChat("<Ava> Hello Ava, nice day", CompanionGame.WAIT, from);
        // Each exchange stores two memory entries, a summary of the player's line and the
        // companion's own reply.
        game.await("the exchange is in memory", () -> companion.responseController.historyAI.contains("You said: Hello Ava, nice day"));
        assertTrue(companion.responseController.historyAI.contains("Summary: Player said \"Hello Ava, nice day\""));

        // Memory keeps the last 20 entries: ten exchanges.
        for (int line = 1; line <= 10; line++) {
            String said = "Line " + line;
            game.game.type(said);
            game.await("the exchange is in memory", () -> companion.responseController.historyAI.contains("You said: " + said));
        }
        // Eleven exchanges would give 22 entries, so exactly 20 shows the oldest were dropped.
        assertEquals(20, game.game.onServer(() -> companion.responseController.historyAI.size()));
    }

    @Test
    void aReplyWithoutACurrentActionLineIsSaidToo() throws Exception {
        game.settle();
        String prompt = EntityResponseController.systemPrompt;
        // The shared static prompt is swapped for one with no Current Action instructions and
        // restored in finally, so other tests keep the full prompt even if this one fails.
        EntityResponseController.systemPrompt = "You are Ava.";
        try {
            int from = game.game.chat().size();
            game.game.type("Just talking");
            game.game.awaitChat("<Ava> Just talking", CompanionGame.WAIT, from);
        } finally {
            EntityResponseController.systemPrompt = prompt;
        }
    }

    @Test
    void replyTagsAndTheCurrentActionRun() throws Exception {
        game.give(companion, 0, new ItemStack(Items.BREAD, 3));
        game.give(companion, 1, new ItemStack(Items.WOODEN_PICKAXE));
        // Of the 3 bread given, 2 are dropped to the player and 1 is eaten, so no bread may remain
        // in slots 0 to 58.
        game.game.type("<set_mood mood=Curious> <drop_item item=minecraft:bread count=2> <eat> <teleport location=[2,64,2]>"
                + " <place_block item=minecraft:glass location=[-3,64,-3]> Current Action: mine_block block=minecraft:stone count=1");
        game.await("the mood is set", () -> companion.getMood().equals("Curious"));
        game.await("the player caught the bread", () -> game.game.player().getInventory().getItem(0).is(Items.BREAD));
        assertEquals(2, game.game.player().getInventory().getItem(0).getCount());
        game.game.onServer(() -> {
            assertTrue(IntStream.range(0, 59).noneMatch(slot -> companion.getInventory().getItem(slot).is(Items.BREAD)));
            // The teleport puts the companion exactly at x 2.0, not at a block centre.
            assertEquals(2.0, companion.getX());
            assertTrue(companion.level().getBlockState(new BlockPos(-3, 64, -3)).is(Blocks.GLASS));
        });
        // Every slot is scanned because the slot the mined stone lands in is not fixed.
        game.await("the stone mined by the action call is picked up", () -> IntStream.range(0, 59)
                .anyMatch(slot -> companion.getInventory().getItem(slot).is(Blocks.STONE.asItem())));
    }

    @Test
    void lowPriorityEventsWaitUntilTheyAddUpTo100() throws Exception {
        game.settle();
        BlockPos chest = new BlockPos(0, 64, 3);
        game.game.onServer(() -> companion.level().setBlock(chest, Blocks.CHEST.defaultBlockState(), 3));
        int from = game.game.chat().size();
        for (int open = 1; open <= 20; open++) {
            game.game.onServer(() -> game.game.player().useItemOn(chest));
            // Each chest opening adds 5 priority: after 19 openings, 95 in all, chat must still be
            // unchanged two seconds later, and the 20th reaches 100 and brings the reply.
            if (open == 19) {
                Thread.sleep(2000);
                assertEquals(from, game.game.chat().size());
            }
        }
        game.game.awaitChat("<Ava> I noticed \"Player Opened Chest containing nothing at", CompanionGame.WAIT, from);
    }

    @Test
    void aReplyReadyAtOnceIsFinalisedOnceAndFreesTheQueue() {
        List<String> finalised = new ArrayList<>();
        // The reply future is already complete, so each add of priority 100 finalises at once; two
        // adds giving two Hellos show the first left the queue free.
        EventPriorityQueue queue = new EventPriorityQueue(() -> CompletableFuture.completedFuture("Hello"), finalised::add);
        queue.add(100);
        queue.add(100);
        assertEquals(List.of("Hello", "Hello"), finalised);
    }

    @Test
    void debugCommandsDriveTheActionQueue() throws Exception {
        game.settle();
        game.game.type("/setCompanionAction wait");
        game.await("it waits", () -> companion.isDoing(WaitAction.class));
        int from = game.game.chat().size();
        // The wait action is still running, so mine block is queued behind it and
        // getCompanionAction lists it; next then ends the wait and mining starts.
        game.game.type("/setCompanionAction mine block minecraft:stone");
        game.game.type("/getCompanionAction");
        game.game.awaitChat("[MineBlockAction]", CompanionGame.WAIT, from);
        game.game.type("/setCompanionAction next");
        game.await("the mining starts", () -> companion.isDoing(MineBlockAction.class));
        game.game.type("/setCompanionAction say Look over there");
        game.game.awaitChat("<Ava> Look over there", CompanionGame.WAIT, from);
        game.game.type("/clearCompanionHistory");
        game.await("memory is cleared", () -> companion.responseController.historyAI.isEmpty());
        // None of the commands in this sequence may print an error line.
        assertFalse(game.game.chat().subList(from, game.game.chat().size()).stream().anyMatch(l -> l.contains("unexpected error")));
    }
}
