// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps the last point asked for and turns the head there each tick (the body too when standing).
 */
public class LookControl {
    private final Mob mob;
    private Vec3 wanted;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    /**
     * Speed limits are ignored; the game turns toward the point gradually.
     */
    public void setLookAt(Entity entity, float maxYRotSpeed, float maxXRot) {
        setLookAt(entity.getX(), entity.getEyeY(), entity.getZ());
    }

    public void setLookAt(Vec3 pos) {
        wanted = pos;
    }

    public void setLookAt(double x, double y, double z) {
        wanted = new Vec3(x, y, z);
    }

    public Vec3 getWanted() {
        return wanted;
    }

    public void tick() {
        if (wanted == null) return;
        double dx = wanted.x - mob.getX(), dz = wanted.z - mob.getZ();
        if (dx * dx + dz * dz < 1.0E-6) return;
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        mob.setYHeadRot(yaw);
        if (mob.getNavigation().isDone()) mob.setYRot(yaw);
    }
}
