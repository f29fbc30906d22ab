package net.pellatec.aicompanionmod.entity;

import java.util.List;

import net.pellatec.aicompanionmod.entity.client.gui.CompanionInventoryMenu;
import net.pellatec.aicompanionmod.entity.custom.CompanionEntity;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Menu types for the mod, currently only the companion inventory.
 */
public class ModMenuTypes {
    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(Registries.MENU, "aicompanionmod");

    public static final RegistryObject<MenuType<CompanionInventoryMenu>> COMPANION_MENU =
            MENU_TYPES.register("companion_menu",
                    () -> IForgeMenuType.create((windowId, inv, data) -> {
                        Player player = inv.player;
                        Level level = player.level();
                        
                        // Find a companion within 8 blocks of the player
                        List<CompanionEntity> nearbyCompanions = level.getEntitiesOfClass(
                                CompanionEntity.class,
                                player.getBoundingBox().inflate(8.0));
                        
                        if (!nearbyCompanions.isEmpty()) {
                            // With several companions in range, whichever the level returns first
                            // is used, which may not be the one opened on the server.
                            CompanionEntity companion = nearbyCompanions.get(0);
                            return new CompanionInventoryMenu(windowId, inv, companion.getInventory(), companion);
                        }
                        
                        // Returns null when no companion is within 8 blocks on the client.
                        return null;
                    }));
}
