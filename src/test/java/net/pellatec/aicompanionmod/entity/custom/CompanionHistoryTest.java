/*
 * Runs a world with no AI provider set up, so the companion never answers and its styled history
 * only grows with reports of player events, failed actions, damage and respawns. History is read
 * on the server thread, through game.history or straight from responseController.historyStylized
 * inside await. The tests share one companion and so one history, and most checks look for a line
 * with contains rather than at a fixed place.
 */
package net.pellatec.aicompanionmod.entity.custom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The companion's history and its reports, with no provider set up, so nothing is answered and the
 * history only grows.
 */
class CompanionHistoryTest {
    static CompanionGame game;
    static CompanionEntity companion;

    @BeforeAll
    static void start() throws Exception {
        game = CompanionGame.start(false);
        companion = game.spawnCompanion();
    }

    @AfterAll
    static void stop() throws Exception {
        game.stop();
    }

    @Test
    void playerEventsBecomeHistoryLinesAndNearbyRepeatsMerge() throws Exception {
        ServerPlayer player = game.game.player();
        BlockPos bed = new BlockPos(3, 64, 0);
        BlockPos chest = new BlockPos(3, 64, 3);
        game.game.onServer(() -> {
            // Three blocks broken side by side merge into one line with a count of 3; the block
            // broken after the long teleport stays a separate line with a count of 1, so only
            // nearby repeats merge.
            for (int x = 5; x < 8; x++) player.destroyBlock(new BlockPos(x, 63, 5));
            player.teleportTo(30.5, 64, 30.5);
            player.destroyBlock(new BlockPos(31, 63, 31));
            player.craft(new ItemStack(Blocks.OAK_PLANKS.asItem(), 4));
            // The 2 points of fall damage are reported with the player's block position, which is
            // (30, 64, 30) after the teleport to 30.5.
            player.hurtServer(player.level(), player.damageSources().fall(), 2);
            player.level().setBlock(chest, Blocks.CHEST.defaultBlockState(), 3);
            ((ChestBlockEntity) player.level().getBlockEntity(chest)).setItem(0, new ItemStack(Items.BREAD, 5));
            player.useItemOn(chest);
            player.level().setBlock(bed, Blocks.RED_BED.defaultBlockState(), 3);
            // Night time is set so the bed can be used.
            player.level().setDayTime(14000);
            player.useItemOn(bed);
            player.changeDimension(Level.NETHER);
        });
        game.game.type("where are we?");
        // The typed line is the last event, so once the newest history line contains "said", all
        // earlier events are in the history before it is copied.
        game.await("the chat is heard", () -> !companion.responseController.historyStylized.isEmpty()
                && companion.responseController.historyStylized.get(companion.responseController.historyStylized.size() - 1).contains("said"));

        List<String> history = game.history(companion);
        assertEquals(List.of("Player broke 3 Grass Block with Hand", "Player broke 1 Grass Block with Hand", "Player crafted 4 Oak Planks"),
                history.subList(0, 3));
        // Damage and chest lines are checked by prefix because more text follows the part shown
        // here.
        assertTrue(history.get(3).startsWith("Player took 2.0 damage from fall at BlockPos{x=30, y=64, z=30}"), history.get(3));
        assertTrue(history.get(4).startsWith("Player Opened Chest containing 5 Bread at"), history.get(4));
        assertEquals(List.of("Player slept in bed", "Player traveled to dimension the_nether", "Player said \"where are we?\""),
                history.subList(5, 8));
    }

    @Test
    void actionsThatCannotBeDoneAreReportedInTheHistory() throws Exception {
        for (String action : List.of("mine block minecraft:diamond_ore", "path to block minecraft:oak_log", "kill cow")) {
            game.game.type("/setCompanionAction " + action);
        }
        game.await("the three failures are reported", () -> {
            List<String> history = companion.responseController.historyStylized;
            // The failure texts are matched exactly, including the double space in the oak log
            // line.
            return history.contains("You couldn't find any Diamond Ore to mine")
                    && history.contains("You couldn't find a  Oak Log block in the area")
                    && history.contains("You can't find any Cows in the area");
        });
    }

    @Test
    void itComesBackAtItsSpawnPointAfterDying() throws Exception {
        game.game.onServer(() -> {
            companion.teleportTo(20.5, 64, 20.5);
            // 50 fall damage is enough to kill the companion, so it must come back at (0, 64, 0)
            // rather than where it died at (20.5, 64, 20.5).
            companion.hurtServer((ServerLevel) companion.level(), companion.damageSources().fall(), 50);
        });
        // History is read straight after the damage without awaiting, so the hurt and respawn
        // lines must already be written by the end of that server call.
        List<String> history = game.history(companion);
        assertTrue(history.contains("You Respawned at BlockPos{x=0, y=64, z=0}"), history.toString());
        assertTrue(history.stream().anyMatch(line -> line.startsWith("You were hurt by fall")), history.toString());
        game.game.onServer(() -> {
            assertTrue(companion.isAlive() && companion.getHealth() == companion.getMaxHealth());
            assertEquals(new BlockPos(0, 64, 0), companion.blockPosition());
        });
    }

    @Test
    void miningTakesTheRightTool() throws Exception {
        BlockPos ore = game.game.onServer(() -> {
            BlockPos pos = companion.blockPosition().offset(1, 0, 1);
            companion.level().setBlock(pos, Blocks.DIAMOND_ORE.defaultBlockState(), 3);
            return pos;
        });
        game.give(companion, 0, new ItemStack(Items.WOODEN_PICKAXE));
        game.game.type("/setCompanionAction mine block minecraft:diamond_ore");
        // A wooden pickaxe cannot harvest diamond ore, so the companion reports the wrong tool and
        // the block must still stand.
        game.await("the wrong tool is reported", () -> companion.responseController.historyStylized.contains("You don't have the correct tool to mine Diamond Ore"));
        assertTrue(game.game.onServer(() -> companion.level().getBlockState(ore).is(Blocks.DIAMOND_ORE)));

        game.give(companion, 1, new ItemStack(Items.IRON_PICKAXE));
        game.game.type("/setCompanionAction mine block minecraft:diamond_ore");
        // With the iron pickaxe in slot 1 the mine succeeds, and the ore block itself must land in
        // slot 2, the first slot after the two pickaxes.
        game.await("the ore is mined and picked up", () -> companion.level().getBlockState(ore).isAir()
                && companion.getInventory().getItem(2).is(Blocks.DIAMOND_ORE.asItem()));
    }
}
