/*
 * Walks the companion back to its bound player, looking at the player while doing so. If the
 * player is far away, the companion teleports instead and the action succeeds at once. Navigation
 * is stopped whenever the action ends.
 */
package net.pellatec.aicompanionmod.entity.custom.action.actions;

import net.pellatec.aicompanionmod.entity.custom.CompanionEntity;
import net.pellatec.aicompanionmod.entity.custom.action.CompanionAction;

public class ReturnToPlayerAction extends CompanionAction {
    /**
     * Compared against a squared distance, so teleporting happens beyond 50 blocks.
     */
    int TELEPORT_LIMIT = 2500;

    private final double speedModifier = 1.2;
    /**
     * Also compared against a squared distance, so the walk ends within about 1.41 blocks.
     */
    private final float stopDistance = 2.0F;
    private int timeToRecalcPath;

    @Override
    public void onStart(CompanionEntity companion) {
        if(companion.distanceToSqr(companion.getBoundPlayer()) > TELEPORT_LIMIT){
            companion.teleportPlayer();
            completeActionSuccess();
        }
        // Starting at 0 makes the first tick path at once, since the decrement brings it to -1.
        timeToRecalcPath = 0;
        super.onStart(companion);
    }

    @Override
    public void onEnd(CompanionEntity companion) {
        companion.getNavigation().stop();
        super.onEnd(companion);
    }

    @Override
    public void tick(CompanionEntity companion) {
        //Complete when we get near player
        if (companion.distanceToSqr(companion.getBoundPlayer()) <= stopDistance) {
            completeActionSuccess();
        }

        companion.getLookControl().setLookAt(companion.getBoundPlayer(), 10.0F, companion.getMaxHeadXRot());
        // After each path, 10 ticks pass before the next path is requested.
        if (--this.timeToRecalcPath <= 0) {
            this.timeToRecalcPath = 10;
            // While leashed or riding, the companion keeps looking at the player but is not moved.
            if (!companion.isLeashed() && !companion.isPassenger()) {
                companion.getNavigation().moveTo(companion.getBoundPlayer(), speedModifier);
            }
        }
    }

}
