// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Health, attributes (its type's registered values plus what worn and held items add), equipment,
 * who hurt whom, sleeping and swinging. Damage posts LivingHurtEvent, is reduced by armour, and at
 * 0 health posts LivingDeathEvent and calls die.
 */
public abstract class LivingEntity extends Entity {
    private final AttributeSupplier attributes;
    private float health;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private LivingEntity lastHurtByMob;
    private LivingEntity lastHurtMob;
    private BlockPos sleepingPos;
    private float yHeadRot;
    public boolean swinging;
    private int swingTime;
    protected boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = AttributeSupplier.forType(type);
        this.health = (float) attributes.getBaseValue(Attributes.MAX_HEALTH);
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        double[] value = {attributes.getBaseValue(attribute)};
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            getItemBySlot(slot).getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).forEach(slot, (modified, modifier) -> {
                if (modified == attribute) value[0] += modifier.amount();
            });
        }
        return value[0];
    }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0, Math.min(health, getMaxHealth())); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public void heal(float amount) { if (health > 0) setHealth(health + amount); }

    @Override
    public boolean isAlive() { return super.isAlive() && !dead && health > 0; }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (!isAlive()) return false;
        if (isSleeping()) stopSleeping();
        // The event's cancellation and any amount set on it are ignored here, whereas in Forge
        // they cancel or change the damage.
        MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(this, source, amount));
        float armor = (float) getAttributeValue(Attributes.ARMOR);
        // Only armour counts: toughness is taken as zero, and there is no hurt cooldown, so quick
        // repeated hits all land, unlike the game. Example: 10 armour and 8 damage gives min(20,
        // max(2, 6)) = 6, so 8 * (1 - 6/25) = 6.08.
        float damage = amount * (1 - Math.min(20, Math.max(armor / 5, armor - amount / 2)) / 25);
        if (source.getEntity() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            attacker.lastHurtMob = this;
        }
        setHealth(health - damage);
        if (health <= 0) {
            // Cancelling this event does not prevent death here, unlike Forge.
            MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
            die(source);
        }
        return true;
    }

    public void die(DamageSource source) {
        // Removed at once, whereas the game keeps a dead entity for its death animation before
        // removing it.
        dead = true;
        remove(RemovalReason.KILLED);
    }

    /**
     * Pushes away from the direction (x, z), which points from this entity toward the attacker.
     */
    public void knockback(double strength, double x, double z) {
        double length = Math.sqrt(x * x + z * z);
        if (strength <= 0 || length == 0) return;
        // No upward push and no knockback resistance here, unlike the game.
        vx = vx / 2 - x / length * strength;
        vz = vz / 2 - z / length * strength;
    }

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public LivingEntity getLastHurtMob() { return lastHurtMob; }
    public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }

    public void swing(InteractionHand hand) {
        swinging = true;
        swingTime = 0;
    }

    public boolean isSleeping() { return sleepingPos != null; }

    public void startSleeping(BlockPos pos) {
        sleepingPos = pos;
        setPos(pos.getX() + 0.5, pos.getY() + 0.6875, pos.getZ() + 0.5);
    }

    public void stopSleeping() {
        if (sleepingPos != null) setPos(getX(), sleepingPos.getY() + 1, getZ());
        sleepingPos = null;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public void jumpFromGround() {
        vy = 0.42;
    }

    protected void serverAiStep() {
    }

    @Override
    public void tick() {
        if (!level().isClientSide) serverAiStep();
        if (isSleeping()) tickCount++;
        else super.tick();
        if (swinging && ++swingTime >= 6) swinging = false;
    }

    @Override
    public void save(CompoundTag tag) {
        tag.putFloat("Health", health);
        super.save(tag);
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        health = tag.getFloatOr("Health", health);
    }
}
