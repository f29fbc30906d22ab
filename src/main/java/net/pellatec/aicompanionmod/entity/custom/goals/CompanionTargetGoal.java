/*
 * Picks a combat target for the companion from the nearest player within followDistance. It first
 * tries the mob that last hurt that player, then the mob the player last hurt, taking either only
 * if it is alive, is not a player or companion, and is within followDistance of the companion.
 * canUse stores the choice in targetMob and start hands it to the companion, while stop clears the
 * companion's target. The goal runs on while that target is alive and within followDistance + 5. A
 * countdown in cooldown makes canUse skip searches after start or forceTarget.
 */
package net.pellatec.aicompanionmod.entity.custom.goals;

import java.util.EnumSet;

import net.pellatec.aicompanionmod.entity.custom.CompanionEntity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.player.Player;

public class CompanionTargetGoal extends TargetGoal {
    private final CompanionEntity companion;
    private final double followDistance;
    /**
     * Number of canUse calls still to skip; each skipped call lowers it by one, so after start
     * sets 10 the next 10 calls return false before a search runs again.
     */
    private int cooldown = 0;

    public CompanionTargetGoal(CompanionEntity companion, double followDistance) {
        super(companion, false); // false = target does not need to be visible
        this.companion = companion;
        this.followDistance = followDistance;
        this.setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        if (this.cooldown > 0) {
            this.cooldown--;
            return false;
        }

        // Check if there's a player nearby first
        Player owner = this.companion.level().getNearestPlayer(
                this.companion.getX(),
                this.companion.getY(),
                this.companion.getZ(),
                this.followDistance,
                false);

        // The player found is simply the nearest one in range, which need not be the companion's
        // bound player.
        if (owner == null) {
            return false;
        }

        // Look for the last mob that hurt the player
        LivingEntity playerAttacker = owner.getLastHurtByMob();

        // Check if the player was hurt by a mob and that mob is still valid
        if (playerAttacker != null && playerAttacker.isAlive() &&
                !(playerAttacker instanceof Player) && !(playerAttacker instanceof CompanionEntity) &&
                this.companion.distanceTo(playerAttacker) <= this.followDistance) {

            // Reached only for a live mob that is neither a player nor a companion and is within
            // followDistance; targetMob holds it until start passes it to the companion.
            this.targetMob = playerAttacker;
            System.out.println("CompanionTargetGoal: Targeting mob that hurt player - " + playerAttacker);
            return true;
        }

        // Alternatively, use the player's last attack target
        if (owner.getLastHurtMob() != null &&
                !(owner.getLastHurtMob() instanceof Player) &&
                !(owner.getLastHurtMob() instanceof CompanionEntity) &&
                owner.getLastHurtMob().isAlive() &&
                this.companion.distanceTo(owner.getLastHurtMob()) <= this.followDistance) {

            // Fallback when the attacker rule fails: the mob the player last hit, filtered by the
            // same checks.
            this.targetMob = owner.getLastHurtMob();
            System.out.println("CompanionTargetGoal: Targeting mob that player hurt - " + this.targetMob);
            return true;
        }

        return false;
    }

    @Override
    public boolean canContinueToUse() {
        // Judges the companion's live target rather than targetMob, so a target set by forceTarget
        // or other code is checked the same way. Dropping only past followDistance + 5 means that
        // with followDistance 16 a mob picked at 16 blocks is kept until it is more than 21 blocks
        // away.
        LivingEntity target = this.companion.getTarget();
        if (target == null || !target.isAlive()) {
            return false;
        }

        // Stop if target is too far from the companion
        if (this.companion.distanceTo(target) > this.followDistance + 5) {
            System.out.println("CompanionTargetGoal: Target too far away, stopping");
            return false;
        }

        return true;
    }

    @Override
    public void start() {
        // Setting the target here rather than in canUse leaves the companion's target untouched
        // until the goal actually starts; the cooldown of 10 then delays the next search after
        // this run ends.
        this.companion.setTarget(this.targetMob);
        cooldown = 10;
        super.start();
    }

    @Override
    public void stop() {
        // Clears whatever target the companion has, including one set by forceTarget.
        this.companion.setTarget(null);
        super.stop();
    }

    // Public method to force a target
    public boolean forceTarget(LivingEntity target) {
        // Skips the search and the cooldown check: any live target within followDistance is
        // accepted and set on the companion at once, and the cooldown of 60 keeps canUse from
        // choosing a replacement for its next 60 calls.
        if (target != null && target.isAlive() &&
                this.companion.distanceTo(target) <= this.followDistance) {

            this.targetMob = target;
            this.companion.setTarget(target);
            this.cooldown = 60;
            System.out.println("CompanionTargetGoal: Force targeting - " + target);
            return true;
        }
        return false;
    }
}
