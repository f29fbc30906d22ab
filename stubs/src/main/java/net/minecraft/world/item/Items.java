// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.block.Block;

/**
 * The non-block items: the tools, weapons, armour, food and potion a companion uses, plus the ender
 * eye and a music disc.
 */
public class Items {
    /**
     * A plain Item here; the game registers air from the air block.
     */
    public static final Item AIR = register("air", props());
    public static final Item ENDER_EYE = register("ender_eye", props());
    public static final Item GLASS_BOTTLE = register("glass_bottle", props());
    public static final Item MUSIC_DISC_CAT = register("music_disc_cat", props().stacksTo(1).component(DataComponents.JUKEBOX_PLAYABLE, JukeboxPlayable.of("cat")));
    public static final Item POTION = BuiltInRegistries.ITEM.register(id("potion"), new PotionItem(props("potion").stacksTo(1).component(DataComponents.POTION_CONTENTS, new PotionContents("water"))));
    public static final Item BREAD = food("bread", 5);
    /**
     * Tools, weapons and armour here carry no maximum damage, unlike the game's, which all wear
     * out with use.
     */
    public static final Item WOODEN_PICKAXE = tool("wooden_pickaxe", BlockTags.MINEABLE_WITH_PICKAXE, 0, 2, 1);
    public static final Item IRON_PICKAXE = tool("iron_pickaxe", BlockTags.MINEABLE_WITH_PICKAXE, 2, 6, 3);
    public static final Item IRON_SWORD = weapon("iron_sword", 5);
    public static final Item DIAMOND_SWORD = weapon("diamond_sword", 6);
    public static final Item IRON_HELMET = armour("iron_helmet", EquipmentSlot.HEAD, 2);
    public static final Item IRON_CHESTPLATE = armour("iron_chestplate", EquipmentSlot.CHEST, 6);
    public static final Item IRON_LEGGINGS = armour("iron_leggings", EquipmentSlot.LEGS, 5);
    public static final Item IRON_BOOTS = armour("iron_boots", EquipmentSlot.FEET, 2);
    /**
     * Only armour is modified here; the game's diamond chestplate also adds 2 armour toughness.
     */
    public static final Item DIAMOND_CHESTPLATE = armour("diamond_chestplate", EquipmentSlot.CHEST, 8);

    private static ResourceLocation id(String name) {
        return ResourceLocation.withDefaultNamespace(name);
    }

    private static Item.Properties props(String name) {
        return new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id(name)));
    }

    private static Item.Properties props() {
        return new Item.Properties();
    }

    private static Item register(String name, Item.Properties properties) {
        return BuiltInRegistries.ITEM.register(id(name), new Item(properties.setId(ResourceKey.create(Registries.ITEM, id(name)))));
    }

    private static Item food(String name, int nutrition) {
        return register(name, props().component(DataComponents.FOOD, new FoodProperties(nutrition, nutrition * 1.2F)));
    }

    private static Item tool(String name, TagKey<Block> mineable, int tier, float speed, double damage) {
        return register(name, props().stacksTo(1).component(DataComponents.TOOL, new Tool(mineable, tier, speed))
                .component(DataComponents.ATTRIBUTE_MODIFIERS, new ItemAttributeModifiers(List.of(
                        new ItemAttributeModifiers.Entry(Attributes.ATTACK_DAMAGE, new AttributeModifier(damage), EquipmentSlot.MAINHAND)))));
    }

    /**
     * Only attack damage is modified for swords and pickaxes here; the game's also carry a
     * negative attack speed modifier.
     */
    private static Item weapon(String name, double damage) {
        return register(name, props().stacksTo(1).component(DataComponents.WEAPON, new Weapon(1))
                .component(DataComponents.ATTRIBUTE_MODIFIERS, new ItemAttributeModifiers(List.of(
                        new ItemAttributeModifiers.Entry(Attributes.ATTACK_DAMAGE, new AttributeModifier(damage), EquipmentSlot.MAINHAND)))));
    }

    private static Item armour(String name, EquipmentSlot slot, double armor) {
        return register(name, props().stacksTo(1).component(DataComponents.EQUIPPABLE, new Equippable(slot))
                .component(DataComponents.ATTRIBUTE_MODIFIERS, new ItemAttributeModifiers(List.of(
                        new ItemAttributeModifiers.Entry(Attributes.ARMOR, new AttributeModifier(armor), slot)))));
    }
}
