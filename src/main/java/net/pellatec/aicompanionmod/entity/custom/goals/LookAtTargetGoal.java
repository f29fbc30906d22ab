/*
 * Turns the companion's head toward the eye height of its look target while that target is alive
 * and within maxDistance. Only the LOOK flag is claimed, so the goal conflicts only with other
 * LOOK goals and not with movement. The inherited canContinueToUse reruns canUse, so the distance
 * check repeats while the goal runs.
 */
package net.pellatec.aicompanionmod.entity.custom.goals;

import java.util.EnumSet;

import net.pellatec.aicompanionmod.entity.custom.CompanionEntity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public class LookAtTargetGoal extends Goal {
    private final CompanionEntity companion;
    private final float maxDistance;

    public LookAtTargetGoal(CompanionEntity companion, float maxDistance) {
        this.companion = companion;
        this.maxDistance = maxDistance;
        this.setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = companion.getLookTarget();
        return target != null && target.isAlive() &&
                companion.distanceToSqr(target) <= maxDistance * maxDistance;
    }

    @Override
    public void tick() {
        LivingEntity target = companion.getLookTarget();
        // The look target is read again on every tick and may have been cleared since canUse,
        // hence the null check.
        if (target != null) {
            companion.getLookControl().setLookAt(
                    target.getX(),
                    target.getEyeY(),
                    target.getZ());
        }
    }
}
