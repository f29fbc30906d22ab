/*
 * Drives the companion's melee attack on companion.attackTarget while an AttackMobAction is its
 * current action. Each tick it faces the target. Every 10 ticks it asks navigation for a new path
 * if the target is out of attackRange. It strikes when the target is in range and the 20-tick
 * cooldown has run out. A strike deals the ATTACK_DAMAGE attribute through hurtServer and pushes
 * the target away horizontally. On a kill it completes the action, turns on vacuum mode and
 * reports the kill through EventSender. stop() completes the action if it is still current.
 */
package net.pellatec.aicompanionmod.entity.custom.goals;

import net.pellatec.aicompanionmod.EventSender;
import net.pellatec.aicompanionmod.entity.custom.CompanionEntity;
import net.pellatec.aicompanionmod.entity.custom.action.actions.AttackMobAction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public class AttackTargetGoal extends Goal {
    private CompanionEntity companion;
    private final double attackRange;
    private final double speedModifier;
    private final int ATTACK_COOLDOWN = 20; // 1 second
    private final int PATHFIND_COOLDOWN = 10; // 0.5 seconds
    /**
     * Counts down once per tick, and an attack is allowed at zero or below. Because start() sets
     * it to 0, the first tick in range can already attack.
     */
    private int attackTimer = 0;
    /**
     * Set to 0 by start(), so the first tick always re-paths if the target is out of range.
     */
    private int pathRecalcTimer = 0;

    public AttackTargetGoal(CompanionEntity companion, double attackRange, double speedModifier){
        this.companion = companion;
        this.speedModifier = speedModifier;
        this.attackRange = attackRange;
    }

    @Override
    public boolean canUse() {
        LivingEntity target = companion.attackTarget;
        // When the target dies or the current action changes, this turns false and the goal
        // framework calls stop().
        return target != null && target.isAlive() && companion.isDoing(AttackMobAction.class);
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    @Override
    public void start() {
        pathRecalcTimer = 0;
        attackTimer = 0;
    }

    @Override
    public void stop() {
        if(companion.isDoing(AttackMobAction.class)){
            // Only completes the action while it is still an AttackMobAction, so an action that
            // has already been replaced is left alone.
            companion.getCurrentAction().completeActionSuccess();
        }
        companion.getNavigation().stop();
    }

    @Override
    public void tick() {
        LivingEntity target = companion.attackTarget;
        if (target == null || !target.isAlive()) return;

        // Euclidean distance between the entities, not squared, so it is compared with attackRange
        // directly.
        double distanceToTarget = companion.distanceTo(target);
        companion.getLookControl().setLookAt(target.getX(), target.getY(), target.getZ());

        // Attack cooldown
        attackTimer--;
        pathRecalcTimer--;

        // Recalculate path periodically
        if(pathRecalcTimer <= 0){
            pathRecalcTimer = PATHFIND_COOLDOWN;
            // Inside attackRange no new path is requested; any path already running goes on until
            // the attack step below stops navigation.
            if(distanceToTarget > attackRange){
                companion.getNavigation().moveTo(target, speedModifier);
            }
        }

        // Attack if in range and cooldown expired
        if(distanceToTarget <= attackRange && attackTimer <= 0){
            performAttack(target);
            // With a cooldown of 20, an attack lands at most once every 20 ticks even while the
            // target stays in range.
            attackTimer = ATTACK_COOLDOWN;

            // Stop moving temporarily after attack
            companion.getNavigation().stop();
        }
    }


    private void performAttack(LivingEntity target) {
        System.out.println("AttackTargetGoal: Performing attack on " + target);

        // Swing the companion's arm
        companion.swing(InteractionHand.MAIN_HAND);

        // Equipping before ATTACK_DAMAGE is read means the damage comes from whatever the
        // companion holds after this call.
        companion.equipBestWeapon();

        // Get attack damage
        float damage = (float) companion.getAttributeValue(Attributes.ATTACK_DAMAGE);

        System.out.println("AttackTargetGoal: Performing attack on " + target);

        // Deal damage to target
        boolean hit = target.hurtServer((ServerLevel) companion.level(),
                companion.damageSources().mobAttack(companion), damage);

        // Knockback and the kill check only run when hurtServer reports that the damage was
        // applied.
        if(hit){
            System.out.println("AttackTargetGoal: Hit target for " + damage + " damage");
            // Apply knockback
            float knockbackStrength = (float) companion.getAttributeValue(Attributes.ATTACK_KNOCKBACK);
            double deltaX = target.getX() - companion.getX();
            double deltaZ = target.getZ() - companion.getZ();
            // Only horizontal distance is used; it is zero when the two stand at the same X and Z,
            // and the guard below then skips the division.
            double distance = Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
            if(distance > 0.0){
                deltaX /= distance;
                deltaZ /= distance;
                // Example: the target is 3 east and 4 south, so the unit vector is (0.6, 0.8) and
                // (-0.6, -0.8) is passed. Vanilla knockback pushes opposite the given vector, so
                // the target moves away from the companion.
                target.knockback(knockbackStrength, -deltaX, -deltaZ);
            }

            // Checked right after the hit, so only a blow that kills the target completes the
            // action and sends the event.
            if(!target.isAlive()){
                companion.getCurrentAction().completeActionSuccess();
                companion.enableVacuumMode(1);
                EventSender.sendCompanionSelfEvent(companion, "killed", target.getName().getString(), 100);
            }
        }
    }



}
