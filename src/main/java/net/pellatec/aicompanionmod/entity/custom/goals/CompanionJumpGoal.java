/*
 * Turns a triggerJump() request into one jump: the flag is only set while the companion is on the
 * ground. canUse fires on the next grounded evaluation, and start() jumps and clears the flag, so
 * each trigger gives at most one jump. The goal stays active while isJumping() holds, stopping
 * navigation on every tick.
 */
package net.pellatec.aicompanionmod.entity.custom.goals;

import net.pellatec.aicompanionmod.entity.custom.CompanionEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public class CompanionJumpGoal extends Goal {
    private final CompanionEntity entity;
    private boolean jumping = false;

    public CompanionJumpGoal(CompanionEntity companion) {
        this.entity = companion;
    }

    @Override
    public boolean canUse() {
        return jumping && entity.onGround();
    }

    @Override
    public boolean canContinueToUse() {
        return entity.isJumping();
    }

    @Override
    public void start() {
        System.out.println("Jump goal started");
        entity.performJump();
        jumping = false;
    }

    @Override
    public void tick() {
        if (entity.isJumping()) {
            entity.getNavigation().stop();
        }
    }

    @Override
    public void stop() {
        System.out.println("Jump goal stopped");
    }

    public void triggerJump() {
        if (entity.onGround()) {
            this.jumping = true;
            System.out.println("Jump triggered");
        } else {
            System.out.println("Can't jump - not on ground");
        }
    }

    /**
     * Running tick() every tick stops navigation on each tick of the jump, not only on the goal
     * framework's slower schedule.
     */
    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }
}
