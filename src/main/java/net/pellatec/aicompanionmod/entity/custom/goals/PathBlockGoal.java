/*
 * Steers the companion to companion.blockTarget while the companion reports it is doing a
 * PathBlockAction. Running ends when navigation reports done or that action stops. stop then halts
 * navigation and, if the action is still current, completes it as a success, so arriving at the
 * block is what finishes the action.
 */
package net.pellatec.aicompanionmod.entity.custom.goals;

import net.pellatec.aicompanionmod.entity.custom.CompanionEntity;
import net.pellatec.aicompanionmod.entity.custom.action.actions.PathBlockAction;
import net.minecraft.world.entity.ai.goal.Goal;

public class PathBlockGoal extends Goal {
    private final CompanionEntity companion;
    private final double speedModifier;

    public PathBlockGoal(CompanionEntity companion, double speedModifier) {
        this.companion = companion;
        this.speedModifier = speedModifier;
    }

    @Override
    public boolean canUse() {
        return companion.isDoing(PathBlockAction.class) && companion.blockTarget != null;
    }

    @Override
    public boolean canContinueToUse() {
        return companion.isDoing(PathBlockAction.class) && !companion.getNavigation().isDone();
    }

    @Override
    public void stop() {
        companion.getNavigation().stop();
        if (companion.isDoing(PathBlockAction.class)) {
            // Only reached while the action is still current, so an action that already ended
            // elsewhere is not completed a second time.
            companion.getCurrentAction().completeActionSuccess();
        }
        System.out.println("Stopping PathBlockGoal");
    }

    @Override
    public void tick() {
        // Calls moveTo on every tick to the block's horizontal centre (+0.5 on X and Z), so the
        // path follows the current blockTarget if it changes.
        companion.getNavigation().moveTo(
                companion.blockTarget.getX() + 0.5,
                companion.blockTarget.getY(),
                companion.blockTarget.getZ() + 0.5,
                speedModifier
        );
    }
}
