/*
 * Registers one creative-mode tab in the "aicompanionmod" namespace through a deferred register.
 * The tab uses the orb of binding as its icon and lists it as its only entry. Its title comes from
 * a translation key. The item is read through ORB_OF_BINDING.get() inside lambdas, so it is looked
 * up only when the tab is built or shown, after item registration.
 */
package net.pellatec.aicompanionmod.items;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModCreativeModeTabs {


    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS
            = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "aicompanionmod");

    public static final RegistryObject<CreativeModeTab> AICOMPANIONMOD_ITEMS_TAB = CREATIVE_MODE_TABS.register("aicompanionmod_items_tab",
            () -> CreativeModeTab.builder().icon(() -> new ItemStack(ModItems.ORB_OF_BINDING.get()))
                    .title(Component.translatable("creativetab.aicompanionmod.aicompanionmod_items"))
                    .displayItems((parameters, output) -> {
                        output.accept(ModItems.ORB_OF_BINDING.get());
                    }).
                    build());
}
