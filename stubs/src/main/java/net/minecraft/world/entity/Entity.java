// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Position, motion and identity. Each tick an entity falls until it stands on a colliding block and
 * slides off any knockback; walking steps up one block where there is room.
 */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private volatile double x, y, z;
    protected double vx, vy, vz;
    private float yRot;
    private RemovalReason removalReason;
    public int tickCount;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double getEyeY() { return y + type.getHeight() * 0.85; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public Direction getDirection() { return Direction.fromYRot(yRot); }
    public boolean isSpectator() { return false; }
    public boolean isPassenger() { return false; }
    public Component getName() { return type.getDescription(); }
    public String getEncodeId() { return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(type)); }
    public DamageSources damageSources() { return level.damageSources(); }
    public MinecraftServer getServer() { return level instanceof ServerLevel serverLevel ? serverLevel.getServer() : null; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setDeltaMovement(double x, double y, double z) {
        vx = x;
        vy = y;
        vz = z;
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
        vy = 0;
    }

    public AABB getBoundingBox() {
        double w = type.getWidth() / 2;
        return new AABB(x - w, y, z - w, x + w, y + type.getHeight(), z + w);
    }

    public double distanceToSqr(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    public boolean isRemoved() { return removalReason != null; }
    public boolean isAlive() { return !isRemoved(); }

    public void remove(RemovalReason reason) {
        removalReason = reason;
        level.removeEntity(this);
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public void tick() {
        tickCount++;
        applyPhysics();
    }

    private boolean solidAt(double px, double py, double pz) {
        return level.getBlockState(BlockPos.containing(px, py, pz)).getBlock().hasCollision();
    }

    public boolean onGround() {
        return vy <= 0 && Math.abs(y - Math.rint(y)) < 1.0E-6 && solidAt(x, y - 0.5, z);
    }

    protected void applyPhysics() {
        if (vx != 0 || vz != 0) {
            moveHorizontally(vx, vz);
            vx = Math.abs(vx) < 0.003 ? 0 : vx * 0.6;
            vz = Math.abs(vz) < 0.003 ? 0 : vz * 0.6;
        }
        if (vy > 0 || !onGround()) {
            // Falling speed gets no air drag here; the game also multiplies it by 0.98 each tick,
            // so its falls level off.
            vy -= 0.08;
            double ny = y + vy;
            if (vy < 0) {
                for (int by = (int) Math.floor(y) - (y == Math.floor(y) ? 1 : 0); by >= Math.floor(ny); by--) {
                    if (solidAt(x, by + 0.5, z)) {
                        ny = by + 1;
                        vy = 0;
                        break;
                    }
                }
            }
            y = ny;
        }
    }

    /**
     * Walks by (dx, dz): a block at the feet is stepped onto when the two above it are free and
     * the entity stands on ground; otherwise a wall stops it.
     */
    public void moveHorizontally(double dx, double dz) {
        double nx = x + dx, nz = z + dz;
        if (solidAt(nx, y + 0.01, nz)) {
            if (!onGround() || solidAt(nx, y + 1.01, nz) || solidAt(nx, y + 2.01, nz)) return;
            // Walking here climbs a full block; in the game, most entities step up only 0.6 of a
            // block without jumping.
            y = Math.floor(y + 0.01) + 1;
        } else if (solidAt(nx, y + 1.01, nz)) {
            return;
        }
        x = nx;
        z = nz;
    }

    public void save(CompoundTag tag) {
        tag.putString("id", getEncodeId());
        // The UUID is written as a string and Rotation as one float; the game writes an int array
        // and a list of two floats, so these tags do not match the game's format.
        tag.putString("UUID", uuid.toString());
        ListTag pos = new ListTag();
        pos.add(ListTag.doubleTag(x));
        pos.add(ListTag.doubleTag(y));
        pos.add(ListTag.doubleTag(z));
        tag.put("Pos", pos);
        tag.putFloat("Rotation", yRot);
        addAdditionalSaveData(new TagValueOutput(tag));
    }

    public void load(CompoundTag tag) {
        uuid = UUID.fromString(tag.getStringOr("UUID", uuid.toString()));
        ListTag pos = tag.getListOrEmpty("Pos");
        setPos(pos.getDoubleOr(0, 0), pos.getDoubleOr(1, 0), pos.getDoubleOr(2, 0));
        yRot = tag.getFloatOr("Rotation", 0);
        readAdditionalSaveData(new TagValueInput(tag));
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }

    public enum RemovalReason { KILLED, DISCARDED, CHANGED_DIMENSION }
}
