/*
 * Walks the companion toward its bound player once it is farther than startDistance, provided the
 * companion has no current action. The goal keeps running until the player is within stopDistance,
 * the player is lost or becomes a spectator, or an action begins. start aims the look target at
 * the player. tick keeps the head on the player and asks navigation for a fresh path roughly every
 * 10 ticks, and stop halts navigation.
 */
package net.pellatec.aicompanionmod.entity.custom.goals;

import java.util.EnumSet;

import net.pellatec.aicompanionmod.entity.custom.CompanionEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

public class FollowPlayerGoal extends Goal {
    private final CompanionEntity companion;
    private final double speedModifier;
    private final float startDistance;
    private final float stopDistance;
    private int timeToRecalcPath;

    public FollowPlayerGoal(CompanionEntity companion, double speedModifier, float startDistance, float stopDistance) {
        this.companion = companion;
        this.speedModifier = speedModifier;
        this.startDistance = startDistance;
        this.stopDistance = stopDistance;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        Player player = companion.getBoundPlayer();
        if (player == null) return false;
        if (player.isSpectator()) return false;
        if (companion.getCurrentAction() != null) return false;

        // Comparing squared distances avoids a square root; with startDistance 10 the goal starts
        // once distanceToSqr exceeds 100.
        return companion.distanceToSqr(player) > this.startDistance * this.startDistance;
    }

    @Override
    public boolean canContinueToUse() {
        // Reruns canUse first, so losing the bound player or starting an action ends following.
        if (!this.canUse()) return false;
        // getBoundPlayer is non-null here because canUse just checked it. With startDistance 10
        // and stopDistance 3, following begins beyond 10 blocks and lasts until the companion is
        // within 3.
        boolean inStopDistance = companion.distanceToSqr(this.companion.getBoundPlayer()) <= this.stopDistance * this.stopDistance;
        return !inStopDistance;
    }

    @Override
    public void start() {
        this.companion.setLookTarget(this.companion.getBoundPlayer());
        // Zero makes the pre-decrement in the first tick reach 0 or below, so a path is requested
        // immediately.
        this.timeToRecalcPath = 0;
    }

    @Override
    public void stop() {
        this.companion.getNavigation().stop();
        System.out.println("Stopping FollowPlayerGoal");
    }

    @Override
    public void tick() {
        this.companion.getLookControl().setLookAt(this.companion.getBoundPlayer(), 10.0F, this.companion.getMaxHeadXRot());

        if (--this.timeToRecalcPath <= 0) {
            this.timeToRecalcPath = this.adjustedTickDelay(10);
            // A leashed or riding companion still turns its head but is not given a path.
            if (!this.companion.isLeashed() && !this.companion.isPassenger()) {
                this.companion.getNavigation().moveTo(this.companion.getBoundPlayer(), this.speedModifier);
            }
        }
    }
}
