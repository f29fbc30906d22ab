/*
 * Drives one shared world, started once with speech turned off, through the companion's following,
 * walking to and mining a block, defending the player, building the hut structure copied in at
 * start-up, and sleeping through the night. All tests reuse the same static game, companion and
 * player, so each one moves the pair with placeAt to its own x column, from -40 to 70, keeping
 * their blocks and structures apart. Actions are started by typing /setCompanionAction into chat.
 * Results are checked by polling on the server thread with game.await or by waiting for chat
 * lines.
 */
package net.pellatec.aicompanionmod.entity.custom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.pellatec.aicompanionmod.AiCompanionMod;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The companion follows, defends, walks to blocks, builds structure files and
 * lets the night pass only when it sleeps too; speech is off, so its reports are only written.
 */
class CompanionBehaviourTest {
    /**
     * Created once in start and shared by every test, so world state such as game rules changed by
     * one test carries into the tests that follow.
     */
    static CompanionGame game;
    /**
     * The one companion spawned at start-up; every test moves and commands this same entity.
     */
    static CompanionEntity companion;
    static ServerPlayer player;

    @BeforeAll
    static void start() throws Exception {
        // The extra setting turns text-to-speech off, on top of the provider settings that
        // CompanionGame always writes.
        game = CompanionGame.start(true, "enable_TTS=false");
        companion = game.spawnCompanion();
        player = game.game.player();
        // The hut structure used by the build tests is copied from the test resources into the
        // mod's structure folder before any test runs; Files.copy without a replace option throws
        // if hut.nbt is already there.
        Path structures = AiCompanionMod.STRUCTURE_DIR;
        Files.copy(CompanionBehaviourTest.class.getResourceAsStream("/hut.nbt"), structures.resolve("hut.nbt"));
    }

    @AfterAll
    static void stop() throws Exception {
        game.stop();
    }

    /**
     * Puts the companion at (x+0.5, 64, 10.5) looking south at the player five blocks away.
     */
    private static void placeAt(int x) throws Exception {
        // Entity moves run on the server thread, and stopping navigation drops any path left from
        // an earlier test so the companion does not walk off from its new spot.
        game.game.onServer(() -> {
            companion.teleportTo(x + 0.5, 64, 10.5);
            companion.getNavigation().stop();
            companion.setYRot(0);
            player.teleportTo(x + 0.5, 64, 15.5);
            companion.setLookTarget(player);
            companion.getLookControl().setLookAt(player, 10, 10);
        });
        // At 20 ticks a second, the 300 ms pause gives the server about six ticks to apply the
        // teleports before the caller sends commands.
        Thread.sleep(300);
    }

    @Test
    void followsItsPlayerAndWalksToABlock() throws Exception {
        placeAt(-10);
        // From (-9.5, 64, 10.5) the player jumps to (-10.5, 64, -10.5), about 21 blocks off; the
        // wait passes once following has cut that to under 6.
        game.game.onServer(() -> player.teleportTo(-10.5, 64, -10.5));
        game.await("it caught up", () -> companion.distanceTo(player) < 6);

        BlockPos log = new BlockPos(-14, 64, -12);
        // Flag 3 makes setBlock both update neighbours and send the change to clients.
        game.game.onServer(() -> player.level().setBlock(log, Blocks.OAK_LOG.defaultBlockState(), 3));
        game.game.type("/setCompanionAction path to block minecraft:oak_log");
        // Reached means the action queue is empty and the horizontal squared distance to the block
        // centre is under 2; using the companion's own Y leaves height out of it.
        game.await("it reached the log", () -> companion.getCurrentAction() == null
                && companion.distanceToSqr(log.getX() + 0.5, companion.getY(), log.getZ() + 0.5) < 2);
    }

    @Test
    void aStoppedDigLeavesNoProgressForTheNextOne() throws Exception {
        placeAt(20);
        BlockPos log = new BlockPos(21, 64, 10);
        game.game.onServer(() -> player.level().setBlock(log, Blocks.OAK_LOG.defaultBlockState(), 3));
        game.game.type("/setCompanionAction mine block minecraft:oak_log");
        // mineTarget holds the log's position while digging and is null once the dig stops.
        game.await("it digs", () -> log.equals(companion.mineTarget));
        // The 4.5 s pause lets about three quarters of the dig pass before next ends it.
        Thread.sleep(4500);
        game.game.type("/setCompanionAction next");
        game.await("the dig stopped", () -> companion.mineTarget == null);

        // A log takes 60 goal ticks (6 s) by hand, from the start again.
        game.game.type("/setCompanionAction mine block minecraft:oak_log");
        // After 3.5 s of the new dig the log must still stand: if the earlier 4.5 s of progress
        // had been kept, 8 s in all would exceed the 6 s needed and the log would be gone.
        Thread.sleep(3500);
        assertTrue(game.game.onServer(() -> companion.level().getBlockState(log).is(Blocks.OAK_LOG)));
        game.await("the log is mined", () -> companion.level().getBlockState(log).isAir());
    }

    @Test
    void defendsItsPlayerFromTheMobThatHurtThem() throws Exception {
        placeAt(-40);
        // The sword goes into slot 0 and must still be in the main hand once the fight is over.
        game.give(companion, 0, new ItemStack(Items.IRON_SWORD));
        PathfinderMob zombie = game.game.onServer(() -> {
            PathfinderMob mob = EntityType.ZOMBIE.create(player.level(), EntitySpawnReason.MOB_SUMMONED);
            mob.setPos(player.getX() + 3, 64, player.getZ());
            player.level().addFreshEntity(mob);
            // The zombie, placed 3 blocks east of the player, deals the player 1 point through a
            // mob-attack source naming it, which marks it as the mob the companion must go after.
            player.hurtServer(player.level(), mob.damageSources().mobAttack(mob), 1);
            return mob;
        });
        // isRemoved turns true only once the dead zombie leaves the world, so the wait covers both
        // the fight and the death.
        game.await("the zombie is dead", () -> zombie.isRemoved());
        assertTrue(game.game.onServer(() -> companion.getMainHandItem().is(Items.IRON_SWORD)));
    }

    @Test
    void buildsAStructureBlockByBlock() throws Exception {
        placeAt(10);
        // Recording the chat size first makes awaitChat look only at lines after the command, so a
        // Done line from an earlier build cannot satisfy it.
        int from = game.game.chat().size();
        game.game.type("/setCompanionAction build structure hut");
        game.game.awaitChat("<Ava> And.. Done!", CompanionGame.WAIT, from);
        game.game.onServer(() -> {
            // With the companion at x 10 the hut puts planks at x 10 to 12 along z 11, glass at
            // (11, 64, 12) and a door at (10, 64, 12); finding the UPPER half at y 65 shows the
            // door was placed as a full two-block door.
            for (int x = 10; x <= 12; x++) assertEquals(Blocks.OAK_PLANKS, companion.level().getBlockState(new BlockPos(x, 64, 11)).getBlock());
            assertEquals(Blocks.GLASS, companion.level().getBlockState(new BlockPos(11, 64, 12)).getBlock());
            assertEquals(DoubleBlockHalf.UPPER, companion.level().getBlockState(new BlockPos(10, 65, 12)).getValue(DoorBlock.HALF));
        });
    }

    @Test
    void withoutFreeBuildItBuildsFromItsInventoryOrNotAtAll() throws Exception {
        // Without free build, the companion may only place blocks it carries; the rule is switched
        // back on at the end of this test because later tests share the world.
        game.game.onServer(() -> player.level().getGameRules().getRule(AiCompanionMod.ALLOW_AI_FREE_BUILD).set(false, game.game.server()));
        game.give(companion, 10, new ItemStack(Blocks.OAK_PLANKS.asItem(), 3));
        game.give(companion, 11, new ItemStack(Blocks.GLASS.asItem(), 2));
        // With 3 planks and 2 glass given, the hut lacks only its door.
        assertEquals("1 Oak Door", game.game.onServer(() -> companion.getMissingBlocks("hut")));
        placeAt(30);
        int from = game.game.chat().size();
        game.game.type("/setCompanionAction build structure hut");
        game.game.awaitChat("You are missing 1 Oak Door to build this structure", CompanionGame.WAIT, from);
        // Waiting for chat to go quiet gives any late Done line time to appear before the check
        // below.
        game.settle();
        assertTrue(game.game.chat().subList(from, game.game.chat().size()).stream().noneMatch(line -> line.contains("Done!")));
        // The missing door stops the build before it starts, so even the first plank spot stays
        // air.
        assertTrue(game.game.onServer(() -> companion.level().getBlockState(new BlockPos(30, 64, 11)).isAir()));

        game.give(companion, 12, new ItemStack(Blocks.OAK_DOOR.asItem()));
        placeAt(50);
        from = game.game.chat().size();
        game.game.type("/setCompanionAction build structure hut");
        game.game.awaitChat("<Ava> And.. Done!", CompanionGame.WAIT, from);
        game.game.onServer(() -> {
            assertEquals(Blocks.OAK_DOOR, companion.level().getBlockState(new BlockPos(50, 64, 12)).getBlock());
            for (Block used : new Block[]{Blocks.OAK_PLANKS, Blocks.OAK_DOOR}) {
                // Slots 0 to 58 are the whole companion inventory, so no planks or door may remain
                // anywhere in it.
                for (int slot = 0; slot < 59; slot++) assertTrue(!companion.getInventory().getItem(slot).is(used.asItem()), used + " left");
            }
            // Slot 11 held 2 glass and now holds 1, so the hut used exactly one glass block while
            // the 3 planks and the door were all used up.
            assertEquals(1, companion.getInventory().getItem(11).getCount());
            player.level().getGameRules().getRule(AiCompanionMod.ALLOW_AI_FREE_BUILD).set(true, game.game.server());
        });
    }

    @Test
    void theNightPassesOnlyWhenTheCompanionSleepsToo() throws Exception {
        placeAt(70);
        game.game.onServer(() -> {
            // One bed goes next to the player at z 15.5 and one near the companion at (70.5, 64,
            // 10.5); day time 14000 is night, so beds can be used.
            player.level().setBlock(new BlockPos(70, 64, 17), Blocks.RED_BED.defaultBlockState(), 3);
            player.level().setBlock(new BlockPos(73, 64, 10), Blocks.RED_BED.defaultBlockState(), 3);
            player.level().setDayTime(14000);
            player.useItemOn(new BlockPos(70, 64, 17));
        });
        Thread.sleep(6000);
        // Six seconds is longer than the 100 ticks a lone sleeping player normally needs to skip
        // the night, yet the time has only moved on past 14000, so the night does not pass while
        // the companion is awake.
        assertTrue(game.game.onServer(() -> player.isSleeping() && player.level().getDayTime() % 24000 > 14000));

        game.settle();
        // The <sleep> tag sends the companion to bed; settle runs first so the line counts as a
        // fresh event. Only then does the time wrap below 1000 modulo 24000 and the player wake.
        game.game.type("<sleep>");
        game.await("the night is over", () -> player.level().getDayTime() % 24000 < 1000 && !player.isSleeping());
        game.await("the companion is up", () -> !companion.isSleeping());
    }
}
