// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;

public record ItemAttributeModifiers(List<Entry> modifiers) {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of());

    /**
     * The base plus what this item adds to the attribute when worn or held in the slot.
     */
    public double compute(Holder<Attribute> attribute, double base, EquipmentSlot slot) {
        for (Entry entry : modifiers) {
            if (entry.attribute() == attribute && entry.slot() == slot) base += entry.amount();
        }
        return base;
    }

    public record Entry(Holder<Attribute> attribute, double amount, EquipmentSlot slot) {
    }
}
