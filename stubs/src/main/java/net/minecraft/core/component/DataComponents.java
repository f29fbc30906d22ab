// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.core.component;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.JukeboxPlayable;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.equipment.Equippable;

/**
 * These types are bare names, unregistered and without codecs; the game registers each under a
 * minecraft id with a codec for saving and syncing.
 */
public class DataComponents {
    public static final DataComponentType<Tool> TOOL = new DataComponentType<>("tool");
    public static final DataComponentType<Weapon> WEAPON = new DataComponentType<>("weapon");
    public static final DataComponentType<FoodProperties> FOOD = new DataComponentType<>("food");
    public static final DataComponentType<Equippable> EQUIPPABLE = new DataComponentType<>("equippable");
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = new DataComponentType<>("attribute_modifiers");
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = new DataComponentType<>("enchantments");
    public static final DataComponentType<PotionContents> POTION_CONTENTS = new DataComponentType<>("potion_contents");
    public static final DataComponentType<JukeboxPlayable> JUKEBOX_PLAYABLE = new DataComponentType<>("jukebox_playable");
}
