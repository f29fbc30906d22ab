/*
 * Registers the companion entity type under the mod id and hooks it to two mod-bus events: client
 * setup binds its renderer and attribute creation supplies its attribute set. Both handlers call
 * COMPANION.get(), so ENTITY_TYPES must be registered to the mod event bus before these events
 * fire.
 */
package net.pellatec.aicompanionmod.entity;

import net.pellatec.aicompanionmod.entity.client.CompanionRenderer;
import net.pellatec.aicompanionmod.entity.custom.CompanionEntity;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "aicompanionmod", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "aicompanionmod");

    /**
     * Gives a hitbox 0.6 blocks wide and 1.95 tall; the ResourceKey passed to build uses the same
     * "companion" path as the registry name.
     */
    public static final RegistryObject<EntityType<CompanionEntity>> COMPANION =
            ENTITY_TYPES.register("companion", () ->
                    EntityType.Builder.of(CompanionEntity::new, MobCategory.CREATURE)
                            .sized(0.6f, 1.95f)
                            .build(ResourceKey.create(Registries.ENTITY_TYPE,
                                    ResourceLocation.fromNamespaceAndPath("aicompanionmod", "companion"))));

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Register entity renderer on the main thread
        event.enqueueWork(() -> 
            EntityRenderers.register(COMPANION.get(), CompanionRenderer::new)
        );
    }

    @SubscribeEvent
    public static void onEntityAttributeCreation(EntityAttributeCreationEvent event) {
        // Without this entry, the game has no attribute set for the companion type.
        event.put(COMPANION.get(), CompanionEntity.createAttributes().build());
    }
}
