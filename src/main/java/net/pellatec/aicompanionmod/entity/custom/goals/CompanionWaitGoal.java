/*
 * Goal whose canUse always returns false, so the goal selector never starts it.
 */
package net.pellatec.aicompanionmod.entity.custom.goals;

import net.minecraft.world.entity.ai.goal.Goal;

public class CompanionWaitGoal extends Goal {
    @Override
    public boolean canUse() {
        return false;
    }
}
