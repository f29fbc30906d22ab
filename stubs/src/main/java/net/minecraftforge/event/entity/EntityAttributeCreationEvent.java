// Stand-in for the game (Forge): only what the mod calls.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.fml.event.IModBusEvent;

public class EntityAttributeCreationEvent implements IModBusEvent {
    public void put(EntityType<? extends LivingEntity> type, AttributeSupplier attributes) {
        AttributeSupplier.DEFAULTS.put(type, attributes);
    }
}
