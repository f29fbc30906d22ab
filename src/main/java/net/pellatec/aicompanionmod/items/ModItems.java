/*
 * Deferred item register for the "aicompanionmod" namespace, holding the orb of binding.
 */
package net.pellatec.aicompanionmod.items;

import net.pellatec.aicompanionmod.items.custom.OrbOfBindingItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "aicompanionmod");

    public static final RegistryObject<Item> ORB_OF_BINDING = ITEMS.register("orb_of_binding",
            () -> new OrbOfBindingItem(new Item.Properties().setId(ITEMS.key("orb_of_binding"))));
}
