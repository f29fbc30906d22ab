/*
 * Melee combat against the entity's vanilla target from getTarget(). The MOVE and LOOK flags keep
 * goals with the same flags from running alongside it. It starts only for a living target within
 * attackRange + 5, and only if equipBestWeapon() returns non-null; otherwise it clears the target.
 * Once running it chases out to attackRange + 10. Each tick it looks at the target, re-paths every
 * 10 ticks when out of range, and in range attacks with a 20-tick cooldown, dealing ATTACK_DAMAGE
 * plus knockback. A kill is reported through EventSender.
 */
package net.pellatec.aicompanionmod.entity.custom.goals;

import java.util.EnumSet;

import net.pellatec.aicompanionmod.EventSender;
import net.pellatec.aicompanionmod.entity.custom.CompanionEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public class CompanionMeleeAttackGoal extends Goal {
    private final CompanionEntity entity;
    private final double attackRange;
    private final double speedModifier;
    /**
     * Counts down to 0 and stops there; start() leaves it alone, but stop() sets it to 0 so a new
     * engagement can strike at once.
     */
    private int attackCooldown = 0;
    private int pathRecalcTimer = 0;

    public CompanionMeleeAttackGoal(CompanionEntity entity, double speedModifier, double attackRange) {
        this.speedModifier = speedModifier;
        this.attackRange = attackRange;
        this.entity = entity;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = entity.getTarget();
        if (target == null || !target.isAlive()) {
            return false;
        }

        // Check if we have a weapon
        if (entity.equipBestWeapon() == null) {
            entity.setTarget(null);
            return false;
        }

        double distanceToTarget = entity.distanceToSqr(target);
        // Example: with attackRange 2, the goal starts only within 7 blocks, and 49 is compared
        // with the squared distance.
        double followRange = attackRange + 5.0;
        return distanceToTarget <= followRange * followRange;
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = entity.getTarget();
        if (target == null || !target.isAlive()) {
            return false;
        }

        // Check if we have a weapon
        if (entity.equipBestWeapon() == null) {
            entity.setTarget(null);
            return false;
        }

        double distanceToTarget = entity.distanceToSqr(target);
        // The wider range (12 blocks for attackRange 2) means a target stepping just past the
        // start range does not end the chase.
        double followRange = attackRange + 10.0;
        return distanceToTarget <= followRange * followRange;
    }

    @Override
    public void start() {
        entity.setAggressive(true);
        // A timer of 0 makes the first tick request a path right away.
        this.pathRecalcTimer = 0;
        System.out.println("CompanionAttackGoal: Starting attack on " + this.entity.getTarget());
    }

    @Override
    public void stop() {
        entity.setAggressive(false);
        entity.getNavigation().stop();
        this.attackCooldown = 0;
        System.out.println("CompanionAttackGoal: Stopping attack");
    }

    @Override
    public void tick() {
        LivingEntity target = entity.getTarget();
        if (target == null) return;

        // Plain distance, not squared, because it is compared with attackRange itself, not its
        // square.
        double distanceToTarget = entity.distanceTo(target);

        // Look at target
        entity.getLookControl().setLookAt(target, 30.0F, 30.0F);

        // Update cooldowns
        if (attackCooldown > 0) {
            attackCooldown--;
        }

        // Recalculate path periodically
        pathRecalcTimer--;
        if (pathRecalcTimer <= 0) {
            pathRecalcTimer = 10; // 0.5 seconds
            
            // Inside range no new path is requested; the attack step below stops the current one.
            if (distanceToTarget > attackRange) {
                entity.getNavigation().moveTo(target, speedModifier);
            }
        }

        // Attack if in range
        if (distanceToTarget <= attackRange && attackCooldown <= 0) {
            performAttack(target);
            // Example: after an attack on tick 0, the next is possible around tick 20 if the
            // target is still in range.
            attackCooldown = 20; // 1 second
            
            // Stop moving briefly after attack
            entity.getNavigation().stop();
        }
    }

    private void performAttack(LivingEntity target) {
        System.out.println("CompanionAttackGoal: Performing attack on " + target);

        // Swing arm
        entity.swing(InteractionHand.OFF_HAND);

        entity.equipBestWeapon();

        // Get attack damage
        float damage = (float) entity.getAttributeValue(Attributes.ATTACK_DAMAGE);

        System.out.println("CompanionAttackGoal: Performing attack on " + target);

        boolean hit = target.hurtServer((ServerLevel) entity.level(),
            entity.damageSources().mobAttack(entity), damage);

        if (hit) {
            System.out.println("CompanionAttackGoal: Hit target for " + damage + " damage");

            // Apply knockback
            float knockbackStrength = (float) entity.getAttributeValue(Attributes.ATTACK_KNOCKBACK);
            double deltaX = target.getX() - entity.getX();
            double deltaZ = target.getZ() - entity.getZ();
            // Horizontal distance; the zero check below skips knockback when both stand at the
            // same X and Z, which avoids dividing by zero.
            double distance = Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
            
            if (distance > 0.0) {
                deltaX /= distance;
                deltaZ /= distance;
                target.knockback(knockbackStrength, -deltaX, -deltaZ);
            }

            if(!target.isAlive()){
                // Reports the target by its entity type id from getEncodeId() rather than by its
                // display name.
                EventSender.sendCompanionSelfEvent(entity, "killed", target.getEncodeId() , 100);
            }
        }
    }
}
