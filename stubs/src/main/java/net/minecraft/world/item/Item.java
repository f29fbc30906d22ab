// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private final Map<DataComponentType<?>, Object> components;
    private final ResourceKey<Item> id;
    private final int maxStackSize;

    public Item(Properties properties) {
        if (properties.id == null) throw new NullPointerException("Item id not set");
        this.components = Map.copyOf(properties.components);
        this.id = properties.id;
        this.maxStackSize = properties.maxStackSize;
    }

    Object getComponent(DataComponentType<?> type) {
        return components.get(type);
    }

    public int getDefaultMaxStackSize() { return maxStackSize; }

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity entity, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public Component getName(ItemStack stack) {
        ResourceLocation location = id.location();
        // Language.title of the path is given as a fallback here; the game uses the bare
        // translation key.
        return Component.translatableWithFallback("item." + location.getNamespace() + "." + location.getPath(), Language.title(location.getPath()));
    }

    /**
     * Eating heals a living entity by the food's nutrition; the stack shrinks by one.
     */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        FoodProperties food = stack.get(DataComponents.FOOD);
        // Food heals here by its nutrition, while in the game eating fills the hunger bar and does
        // not heal directly.
        if (food != null) entity.heal(food.nutrition());
        stack.shrink(1);
        return stack;
    }

    @Override
    public String toString() { return id.location().toString(); }

    public static class Properties {
        private final Map<DataComponentType<?>, Object> components = new HashMap<>();
        private ResourceKey<Item> id;
        private int maxStackSize = 64;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int size) {
            this.maxStackSize = size;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }
    }
}
