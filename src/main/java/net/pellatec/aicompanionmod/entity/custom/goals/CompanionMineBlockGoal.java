/*
 * Mines companion.mineTarget gradually while a MineBlockAction is current. Each tick adds one to
 * breakTime and compares it with ActionHelpers.getBreakTicks for the held item. When the crack
 * stage 0–9 changes, it sends the new stage, and when the time is reached it destroys the block
 * with drops and completes the action. If the block carries a diamond, iron or stone tool tag and
 * the main-hand tool is not correct for it, an event is sent and the action fails. Particles and a
 * hit sound play every fifth tick. stop() clears progress and completes the action if it is still
 * current.
 */
package net.pellatec.aicompanionmod.entity.custom.goals;

import net.pellatec.aicompanionmod.EventSender;
import net.pellatec.aicompanionmod.entity.custom.CompanionEntity;
import net.pellatec.aicompanionmod.entity.custom.action.ActionHelpers;
import net.pellatec.aicompanionmod.entity.custom.action.actions.MineBlockAction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class CompanionMineBlockGoal extends Goal {
    private final CompanionEntity companion;
    /**
     * Not reset in start(); stop() and a finished block set it to 0.
     */
    private int breakTime; // ticks mined
    /**
     * -1 is never a real stage, so the first stage computed is always sent.
     */
    private int lastSentProgress = -1;
    /**
     * Post-decrement: after being set to 4 it lets four ticks pass, so the effects play on every
     * fifth tick.
     */
    private int hitParticleCooldown = 0;

    public CompanionMineBlockGoal(CompanionEntity companion) {
        this.companion = companion;
    }

    @Override
    public boolean canUse() {
        return  companion.isDoing(MineBlockAction.class) && companion.mineTarget != null;
    }

    @Override
    public boolean canContinueToUse() {
        if (companion.mineTarget == null) return false;
        // Does not check the action type; the goal runs until the target block turns to air or the
        // target is cleared.
        return !companion.level().getBlockState(companion.mineTarget).isAir();
    }

    @Override
    public void stop() {
        // Progress is cleared, so the next target starts from zero.
        breakTime = 0;
        lastSentProgress = -1;
        if(companion.isDoing(MineBlockAction.class)){
            companion.getCurrentAction().completeActionSuccess();
        }
        System.out.println("Stopping MineBlockGoal");
    }

    @Override
    public void tick() {
        if (companion.mineTarget == null) return;
        Level level = companion.level();
        BlockPos pos = companion.mineTarget;
        BlockState state = level.getBlockState(pos);

        // Guards a block that was removed between the continue check and this tick.
        if (state.isAir()) return;

        companion.getLookControl().setLookAt(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        ItemStack toolStack = companion.getMainHandItem();
        Tool tool = toolStack.get(DataComponents.TOOL);

        // Tool requirement check
        boolean requiresTool = state.is(BlockTags.NEEDS_DIAMOND_TOOL)
                || state.is(BlockTags.NEEDS_IRON_TOOL)
                || state.is(BlockTags.NEEDS_STONE_TOOL);
        // Blocks without one of the three tier tags can be mined with any item; the held item then
        // only changes the break time.
        boolean canMine = !requiresTool || (tool != null && tool.isCorrectForDrops(state));

        if (!canMine) {
            EventSender.sendCompanionSelfEvent(companion,
                    "don't have the correct tool",
                    "to mine " + state.getBlock().getName().getString(),
                    100);
            // Fails before any progress is added, so breakTime is unchanged for this tick.
            companion.getCurrentAction().completeActionFail();
            return;
        }

        // Swings only when no swing is already playing, so the animation is not restarted every
        // tick.
        if (!companion.swinging)
            companion.swing(InteractionHand.MAIN_HAND);


        if (hitParticleCooldown-- <=0) {
            if (level instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                        pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                        6, 0.25, 0.25, 0.25, 0.05);
                level.playSound(null, pos, state.getSoundType().getHitSound(), SoundSource.BLOCKS, 0.6f, 1.0f);
            }
            hitParticleCooldown = 4;
        }

        breakTime++;
        int totalBreakTicks = ActionHelpers.getBreakTicks(level, pos, state, toolStack);

        // Example: breakTime 7 of 20 total gives 3.5, which truncates to stage 3.
        int progress = (int)((float)breakTime / totalBreakTicks * 10);
        // Sends only when the stage changes, using the companion's id as the breaker id so its
        // crack overlay is tracked separately.
        if(progress != lastSentProgress){
            level.destroyBlockProgress(companion.getId(), pos, progress);
            lastSentProgress = progress;
        }
        if (breakTime >= totalBreakTicks) {
            // Stage -1 removes the crack overlay before the block is destroyed.
            level.destroyBlockProgress(companion.getId(), pos, -1);
            // true drops the block's items, and the companion is passed as the entity breaking it.
            level.destroyBlock(pos, true, companion);
            companion.getCurrentAction().completeActionSuccess();
            // Clears progress here too, since the goal may go on if a new target is set before
            // stop() runs.
            breakTime = 0;
            lastSentProgress = -1;
        }

    }



}
