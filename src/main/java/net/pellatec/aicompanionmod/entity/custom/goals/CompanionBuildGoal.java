/*
 * Places the entries of companion.buildQueue one at a time, in order, while a BuildStructureAction
 * is current, moving blockIndex forward after each placement. One placement attempt happens every
 * maxCooldown ticks. If the block is more than 6 blocks away, the companion paths toward it, and
 * after more than 8 such attempts it teleports to a nearby standable spot. Within reach it checks
 * whether the companion or the bound player overlaps the target cell. If only the companion does,
 * it walks toward the player; otherwise it waits. After repeated blocked attempts it sends one
 * event asking for help. A clear cell gets the place sound, the block state and, for doors, beds
 * and tall plants, the matching second half. Inventory is charged unless the ALLOW_AI_FREE_BUILD
 * rule is on.
 */
package net.pellatec.aicompanionmod.entity.custom.goals;

import java.util.Map;

import net.pellatec.aicompanionmod.AiCompanionMod;
import net.pellatec.aicompanionmod.EventSender;
import net.pellatec.aicompanionmod.entity.custom.CompanionEntity;
import net.pellatec.aicompanionmod.entity.custom.action.BuildingBlock;
import net.pellatec.aicompanionmod.entity.custom.action.actions.BuildStructureAction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class CompanionBuildGoal extends Goal {
    private CompanionEntity companion;

    /**
     * Ticks left before the next placement attempt. start() does not reset it, so a leftover count
     * carries into the next run.
     */
    private int placeCooldown;
    /**
     * Reload value for placeCooldown after each attempt.
     */
    private int maxCooldown;

    /**
     * Kept squared so it can be compared with distanceToSqr without a square root; 36 means a
     * reach of 6 blocks.
     */
    private static final double MAX_BUILD_RANGE = 6.0*6.0;

    /**
     * Position in buildQueue. start() sets it back to 0, so a restarted goal begins again from the
     * first queued block.
     */
    private int blockIndex = 0;

    /**
     * Counts consecutive attempts where the block was out of reach; set back to 0 as soon as it is
     * within reach.
     */
    private int stuckTurns = 0;
    private static final int STUCK_THRESHOLD  = 8;

    /**
     * Counts blocked attempts, but only while no blocked message has been sent yet.
     */
    private int blockedTurns = 0;
    private static final int BLOCKED_THRESHOLD = 8;



    /**
     * Result of overlapping the target cell with the companion's and the bound player's bounding
     * boxes.
     */
    enum CollisionResult {
        NONE,          // no collision
        AI_ONLY,       // only the companion overlaps
        PLAYER_ONLY,   // only the player overlaps
        BOTH
    }
    /**
     * Once set, blockedTurns stops rising, so at most one message is sent until a successful
     * placement clears it.
     */
    private boolean blockMessageSent = false;

    public CompanionBuildGoal(CompanionEntity companion, int placeCooldown){
        this.companion = companion;
        this.placeCooldown = placeCooldown;
        this.maxCooldown = placeCooldown;
    }


    @Override
    public boolean canUse() {
        return  companion.isDoing(BuildStructureAction.class);
    }

    @Override
    public boolean canContinueToUse() {
        // Ends the goal once every queued block has been placed, or when the action changes.
        return canUse() && blockIndex<companion.buildQueue.size();
    }

    @Override
    public void stop() {
        if(companion.isDoing(BuildStructureAction.class)){
            // Completes the action whether the queue ran out or the goal was interrupted, as long
            // as a BuildStructureAction is still current.
            companion.getCurrentAction().completeActionSuccess();
        }
        System.out.println("Stopping BuildGoal");

    }

    @Override
    public void start() {
        System.out.println("Started BuildGoal");
        blockIndex = 0;
        stuckTurns = 0;
        blockedTurns = 0;
        blockMessageSent = false;
        // Drops any old path and resets the navigation search limit before the first tick issues
        // new moveTo calls.
        companion.getNavigation().stop();
        companion.getNavigation().resetMaxVisitedNodesMultiplier();
        companion.getNavigation().recomputePath();
        super.start();
    }

    @Override
    public void tick() {
        // Guard for an empty queue, or an index already past its end.
        if (blockIndex >= companion.buildQueue.size()) return;
        // Counts down every tick, but the reach, collision and placement logic below only runs
        // when it reaches zero.
        placeCooldown--;
        var currentBlock = companion.buildQueue.get(blockIndex);
        // Center of the target block, used both for looking and for the squared-distance reach
        // test.
        var blockPosVector = new Vec3(currentBlock.pos().getX()  + 0.5, currentBlock.pos().getY() + 0.5, currentBlock.pos().getZ() + 0.5);
        companion.getLookControl().setLookAt(blockPosVector);
        // Shows the block's item in the off hand while working on it; placement clears it again.
        companion.setItemInHand(InteractionHand.OFF_HAND, currentBlock.state().getBlock().asItem().getDefaultInstance());

        if(placeCooldown<=0){

            //reset cooldown
            placeCooldown = maxCooldown;

            //check if too far to place down
            if(companion.distanceToSqr(blockPosVector)>MAX_BUILD_RANGE){
                stuckTurns++;
                // Walks toward the block center at speed 1.2, and retries on every out-of-reach
                // attempt.
                companion.getNavigation().moveTo(currentBlock.pos().getX() + 0.5, currentBlock.pos().getY() + 0.5, currentBlock.pos().getZ() + 0.5, 1.2);
                // Past 8 tries out of reach, the companion is teleported next to the target block,
                // feet in the found position's free space.
                if (stuckTurns > STUCK_THRESHOLD) {
                    // Example: the ninth attempt in a row out of reach makes stuckTurns 9 and
                    // triggers the search. If nothing standable is found, the companion just keeps
                    // pathing.
                    BlockPos safe = findNearestStandable(companion.level(), currentBlock.pos());
                    if (safe != null)
                        companion.teleportTo(safe.getX() + 0.5, safe.getY() + 0.01, safe.getZ() + 0.5);
                }
                System.out.println("too far");
                return;
            }
            stuckTurns = 0;

            //confirm theres no collisions
            CollisionResult collCheck = collidesWithBlock(currentBlock.pos());
            // A NONE result does not clear the count here; it is only cleared after a placement
            // goes through below.
            if (collCheck!=CollisionResult.NONE && !blockMessageSent) {
                blockedTurns++;
            }
            // Example: with a threshold of 8, the ninth blocked attempt sends the event.
            if (blockedTurns > BLOCKED_THRESHOLD) {
                if(!blockMessageSent){
                    // The event text depends on the current result: only the companion in the way
                    // means it is stuck, anything involving the player asks the player to move.
                    if (collCheck == CollisionResult.AI_ONLY) {
                        EventSender.sendCompanionSelfEvent(companion,
                                "got stuck",
                                "while trying to build. Ask the player for help.", 100);
                    } else { // PLAYER_ONLY or BOTH
                        EventSender.sendCompanionSelfEvent(companion,
                                "are trying to place a block",
                                "but the player is in the way. Ask them to move.", 100);
                    }
                    blockMessageSent = true;
                }


                // Restarting the count means no further event until blockMessageSent is cleared.
                blockedTurns = 0;
            }
            if (collCheck == CollisionResult.AI_ONLY) {
                // Walks toward the bound player so the companion leaves the cell it is trying to
                // fill.
                companion.getNavigation().moveTo(companion.getBoundPlayer(), 1.2);
                return;
            }
            // When the player is in the cell, the companion waits and tries again after the next
            // cooldown.
            if (collCheck == CollisionResult.BOTH || collCheck == CollisionResult.PLAYER_ONLY) return;
            // Reached only with a clear cell, so both blocked counters start fresh for the next
            // block.
            blockedTurns=0;
            blockMessageSent=false;


            //place down the block

            companion.swing(InteractionHand.MAIN_HAND);
            ServerLevel level = (ServerLevel) companion.level();

            if(!level.getGameRules().getRule(AiCompanionMod.ALLOW_AI_FREE_BUILD).get()){
                // Takes one of this block from the inventory unless the game rule allows free
                // building; the block is placed either way.
                companion.removeBlocksFromInventory(Map.of(currentBlock.state().getBlock(),1));
            }

            // The null entity argument asks for the block's own sound type at that position.
            SoundType soundtype = currentBlock.state().getSoundType(level, currentBlock.pos(), null);

            // Example: a sound type with volume 1.0 and pitch 1.0 plays at volume 1.0 and pitch
            // 0.8.
            level.playSound(null, currentBlock.pos(), soundtype.getPlaceSound(), SoundSource.BLOCKS, (soundtype.getVolume() + 1.0F) / 2.0F, soundtype.getPitch() * 0.8F);
            // UPDATE_ALL both updates neighbors and sends the change to clients.
            companion.level().setBlock(currentBlock.pos(), currentBlock.state(), Block.UPDATE_ALL);

            // Runs after the main block is set, so the second half is added next to a block that
            // already exists.
            ManageHalfBlocks(currentBlock);
            companion.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);

            // Moving forward here ends the attempt; the next block waits a full cooldown.
            blockIndex++;
        }
    }

    /**
     * Adds the partner block for a lower door half, a bed foot, or a lower tall-plant half. Upper
     * or head halves in the queue are placed as given, with nothing added. Whatever was at the
     * partner position is overwritten.
     */
    private void ManageHalfBlocks(BuildingBlock currentBlock){
        BlockState state = currentBlock.state();
        BlockPos pos = currentBlock.pos();

        // ─────────── doors ───────────
        if(state.getBlock() instanceof DoorBlock){
            DoubleBlockHalf half = state.getValue(DoorBlock.HALF);
            if (half == DoubleBlockHalf.LOWER) {
                // place upper half above
                BlockPos above = pos.above();
                BlockState upper = state.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER);

                companion.level().setBlock(above, upper, Block.UPDATE_ALL);
            }
        }

        // ─────────── beds ───────────
        if(state.getBlock() instanceof BedBlock){
            BedPart part = state.getValue(BedBlock.PART);
            Direction facing = state.getValue(BedBlock.FACING);
            if(part == BedPart.FOOT){
                // The bed head sits one block from the foot in the direction the bed faces.
                BlockPos headPos = pos.relative(facing);
                BlockState head = state.setValue(BedBlock.PART, BedPart.HEAD);

                companion.level().setBlock(headPos, head, Block.UPDATE_ALL);
            }
        }

        // ─────────── tall plants ───────────
        if(state.getBlock() instanceof DoublePlantBlock &&
                state.getValue(DoublePlantBlock.HALF) == DoubleBlockHalf.LOWER){

            companion.level().setBlock(pos.above(),
                    state.setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
        }
    }
    /**
     * True only when feet and head cells are both air and the block below has a collision shape,
     * so non-air passable blocks such as grass count as occupied.
     */
    private static boolean isStandable(Level level, BlockPos pos) {
        BlockState feet = level.getBlockState(pos);
        BlockState head = level.getBlockState(pos.above());
        BlockState below = level.getBlockState(pos.below());

        if (feet.isAir() && head.isAir()) {
            return !below.getCollisionShape(level, pos.below()).isEmpty();
        }
        return false;
    }

    /**
     * Searches dy 0, then +1, then -1, and within each layer dx and dz in the order 0, 1, -1, 2,
     * -2. The first standable match in this order wins, so it is not strictly the closest by
     * distance. It checks up to 74 positions and returns null if none fits.
     */
    private BlockPos findNearestStandable(Level level, BlockPos origin) {
        for (int dy : new int[]{0, 1, -1})
            for (int dx : new int[]{0, 1, -1, 2, -2})
                for (int dz : new int[]{0, 1, -1, 2, -2}) {
                    BlockPos pos = origin.offset(dx, dy, dz);
                    // The origin itself is skipped because the block is about to be placed there.
                    if (!pos.equals(origin) && isStandable(level, pos)) return pos;
                }
        return null;
    }

    /**
     * The 0.01 inflation makes boxes that merely touch the block count as overlapping;
     * getBoundPlayer() must be non-null here.
     */
    private CollisionResult collidesWithBlock(BlockPos blockPos) {
        AABB blockBox = new AABB(blockPos);

        AABB entityBox = companion.getBoundingBox().inflate(0.01);
        AABB playerBox = companion.getBoundPlayer().getBoundingBox().inflate(0.01);

        boolean ai = entityBox.intersects(blockBox);
        boolean player = playerBox.intersects(blockBox);

        if (ai && player)         return CollisionResult.BOTH;
        if (ai)                  return CollisionResult.AI_ONLY;
        if (player)              return CollisionResult.PLAYER_ONLY;
        return CollisionResult.NONE;
    }

}
