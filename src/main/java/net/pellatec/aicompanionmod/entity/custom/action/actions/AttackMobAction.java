/*
 * Picks the nearest living, alive entity of the requested type near the companion and hands it to
 * the companion as its attack target, with its best weapon equipped. If none is found, the action
 * fails at once and reports which mob type was missing. Ending, whether successful or failed,
 * clears the target and empties the main hand.
 */
package net.pellatec.aicompanionmod.entity.custom.action.actions;

import java.util.Comparator;

import net.pellatec.aicompanionmod.EventSender;
import net.pellatec.aicompanionmod.entity.custom.CompanionEntity;
import net.pellatec.aicompanionmod.entity.custom.action.CompanionAction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

public class AttackMobAction extends CompanionAction {
    private final EntityType<? extends LivingEntity> targetType;

    public AttackMobAction(EntityType<? extends LivingEntity> targetType) {
        this.targetType = targetType;
    }

    @Override
    public void onStart(CompanionEntity companion) {
        LivingEntity target = findClosest(companion);

        //Fail if we can't find any mobs to attack
        if(target == null){
            // The queue still ticks and then ends this action, so onEnd also empties the hand even
            // though no weapon was equipped.
            completeActionFail();
            EventSender.sendCompanionSelfEvent(companion, "can't find any",targetType.getDescription().getString() + "s in the area", 100);
            return;
        }

        //Else equip the best weapon and attack the target
        companion.equipBestWeapon();
        companion.attackTarget = target;
    }

    @Override
    public void onEnd(CompanionEntity companion){
        // Does not call super.onEnd, so onFail is never invoked for this action.
        companion.attackTarget = null;
        companion.emptyMainHand();
    }

    private LivingEntity findClosest(CompanionEntity companion){
        // inflate(20) grows the box by 20 blocks on every side, giving roughly a 40-block-wide
        // search cube plus the companion's own size.
        AABB box = companion.getBoundingBox().inflate(20);

        // The closest match is chosen by squared distance, which ranks entities the same way as
        // true distance.
        return companion.level().getEntitiesOfClass(LivingEntity.class, box, e -> e.getType() == targetType && e.isAlive())
                .stream()
                .min(Comparator.comparingDouble(companion::distanceToSqr))
                .orElse(null);
    }
}
