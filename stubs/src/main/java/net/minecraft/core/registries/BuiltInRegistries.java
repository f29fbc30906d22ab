// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * The registries in the order the loader fills them; the game's own entries are added when this
 * class loads.
 */
public class BuiltInRegistries {
    public static final Map<ResourceLocation, Registry<?>> REGISTRIES = new LinkedHashMap<>();
    public static final Registry<Block> BLOCK = add(new Registry<>(Registries.BLOCK, "minecraft:air"));
    public static final Registry<Item> ITEM = add(new Registry<>(Registries.ITEM, "minecraft:air"));
    /**
     * Not defaulted here, so an unknown id gives null; the game's entity type registry falls back
     * to minecraft:pig.
     */
    public static final Registry<EntityType<?>> ENTITY_TYPE = add(new Registry<>(Registries.ENTITY_TYPE, null));
    public static final Registry<MenuType<?>> MENU = add(new Registry<>(Registries.MENU, null));
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(new Registry<>(Registries.CREATIVE_MODE_TAB, null));

    static {
        Blocks.AIR.getClass();
        Items.AIR.getClass();
        EntityType.PLAYER.getClass();
    }

    private static <T> Registry<T> add(Registry<T> registry) {
        REGISTRIES.put(registry.key().location(), registry);
        return registry;
    }
}
