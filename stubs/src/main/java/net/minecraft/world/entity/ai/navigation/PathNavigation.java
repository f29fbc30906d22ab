// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * Walks straight toward the target (a point, or an entity wherever it goes) at speed times the
 * mob's movement speed per tick; done within a block of it, or after 3 seconds without progress.
 */
public class PathNavigation {
    private final Mob mob;
    private Entity targetEntity;
    private Vec3 target;
    private double speed;
    private double bestDistance;
    private int stuckTicks;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(Entity entity, double speed) {
        if (targetEntity != entity) start(null, entity);
        this.speed = speed;
        return true;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        if (target == null || target.distanceToSqr(new Vec3(x, y, z)) > 1.0E-6) start(new Vec3(x, y, z), null);
        this.speed = speed;
        return true;
    }

    private void start(Vec3 point, Entity entity) {
        target = point;
        targetEntity = entity;
        bestDistance = Double.MAX_VALUE;
        stuckTicks = 0;
    }

    public void stop() {
        target = null;
        targetEntity = null;
    }

    public boolean isDone() { return target == null && targetEntity == null; }
    /**
     * These do nothing here, since no path is kept to recompute.
     */
    public void resetMaxVisitedNodesMultiplier() { }
    public void recomputePath() { }

    public void tick() {
        if (targetEntity != null && targetEntity.isRemoved()) stop();
        Vec3 goal = targetEntity != null ? targetEntity.position() : target;
        if (goal == null) return;
        // Only x and z count, and the mob walks straight at the goal with no pathfinding around
        // blocks, unlike the game's navigation.
        double dx = goal.x - mob.getX(), dz = goal.z - mob.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance < 1.0) {
            stop();
            return;
        }
        if (distance < bestDistance - 0.01) {
            bestDistance = distance;
            stuckTicks = 0;
        } else if (++stuckTicks > 60) {
            stop();
            return;
        }
        double step = Math.min(distance, speed * mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
        mob.setYRot((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        mob.moveHorizontally(dx / distance * step, dz / distance * step);
    }
}
