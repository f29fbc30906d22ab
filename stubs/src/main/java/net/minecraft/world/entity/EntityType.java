// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * The game's own types are the player, dropped items and a few mobs that only stand and take hits.
 */
public class EntityType<T extends Entity> {
    /**
     * These mobs are goal-less PathfinderMobs sized 0.6 by 1.95 with movement speed 0.23, whereas
     * the game gives each its own class, AI and size, and that speed only to zombies.
     */
    public static final EntityType<Player> PLAYER = register("player", new Builder<Player>(null, MobCategory.MISC).sized(0.6F, 1.8F),
            LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1).add(Attributes.MOVEMENT_SPEED, 0.1));
    public static final EntityType<ItemEntity> ITEM = register("item", new Builder<ItemEntity>(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F), null);
    public static final EntityType<PathfinderMob> ZOMBIE = mob("zombie", MobCategory.MONSTER, 20, 3);
    public static final EntityType<PathfinderMob> SKELETON = mob("skeleton", MobCategory.MONSTER, 20, 2);
    public static final EntityType<PathfinderMob> COW = mob("cow", MobCategory.CREATURE, 10, 0);
    public static final EntityType<PathfinderMob> PIG = mob("pig", MobCategory.CREATURE, 10, 0);

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    private ResourceKey<EntityType<?>> key;

    private EntityType(EntityFactory<T> factory, float width, float height, ResourceKey<EntityType<?>> key) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.key = key;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder, AttributeSupplier.Builder attributes) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        EntityType<T> type = builder.build(ResourceKey.create(Registries.ENTITY_TYPE, id));
        if (attributes != null) AttributeSupplier.DEFAULTS.put(type, attributes.build());
        return BuiltInRegistries.ENTITY_TYPE.register(id, type);
    }

    private static EntityType<PathfinderMob> mob(String name, MobCategory category, double health, double damage) {
        return register(name, new Builder<PathfinderMob>((type, level) -> new PathfinderMob(type, level) { }, category).sized(0.6F, 1.95F),
                Mob.createMobAttributes().add(Attributes.MAX_HEALTH, health).add(Attributes.ATTACK_DAMAGE, damage).add(Attributes.MOVEMENT_SPEED, 0.23));
    }

    public T create(Level level, EntitySpawnReason reason) {
        return factory.create(this, level);
    }

    public float getWidth() { return width; }
    public float getHeight() { return height; }

    public String getDescriptionId() {
        return "entity." + key.location().getNamespace() + "." + key.location().getPath();
    }

    public Component getDescription() {
        // Falls back to Language.title of the path when no translation exists, whereas the game's
        // description is a plain translatable component.
        return Component.translatableWithFallback(getDescriptionId(), Language.title(key.location().getPath()));
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F;
        private float height = 1.8F;

        /**
         * The category is dropped here, whereas the game's builder keeps it on the type.
         */
        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            return new EntityType<>(factory, width, height, key);
        }
    }
}
