// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A living entity run by goals: each server tick (when awake) the target selector, the goal
 * selector, the navigation and the look control run, in that order.
 */
public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation(this);
    private final LookControl lookControl = new LookControl(this);
    private LivingEntity target;
    private boolean aggressive;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        registerGoals();
    }

    protected void registerGoals() {
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return createLivingAttributes().add(Attributes.FOLLOW_RANGE).add(Attributes.ATTACK_KNOCKBACK);
    }

    public PathNavigation getNavigation() { return navigation; }
    public LookControl getLookControl() { return lookControl; }
    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
    public void setAggressive(boolean aggressive) { this.aggressive = aggressive; }
    public int getMaxHeadXRot() { return 40; }
    /**
     * Always false here, since the stub has no leashes, whereas the game reports whether the mob
     * is leashed.
     */
    public boolean isLeashed() { return false; }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    @Override
    protected void serverAiStep() {
        if (isSleeping()) return;
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        lookControl.tick();
    }
}
