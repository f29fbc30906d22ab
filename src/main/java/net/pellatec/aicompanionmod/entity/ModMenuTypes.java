/*
 * Registers the companion menu type, whose client-side factory rebuilds the menu from the extra
 * data the server sends when it opens the menu. The factory reads an entity id, looks that entity
 * up in the player's level, and wraps the companion's inventory in a CompanionInventoryMenu.
 */
package net.pellatec.aicompanionmod.entity;

import net.pellatec.aicompanionmod.entity.client.gui.CompanionInventoryMenu;
import net.pellatec.aicompanionmod.entity.custom.CompanionEntity;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModMenuTypes {
    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(Registries.MENU, "aicompanionmod");

    public static final RegistryObject<MenuType<CompanionInventoryMenu>> COMPANION_MENU =
            MENU_TYPES.register("companion_menu",
                    () -> IForgeMenuType.create((windowId, inv, data) -> {
                        Player player = inv.player;
                        Level level = player.level();
                        
                        // The server writes the entity id of the companion whose menu it opened
                        Entity entity = level.getEntity(data.readVarInt());
                        
                        // A missing entity, or an entity that is not a companion, falls through to
                        // the null return.
                        if (entity instanceof CompanionEntity companion) {
                            return new CompanionInventoryMenu(windowId, inv, companion.getInventory(), companion);
                        }
                        
                        // Returns null when that companion is not loaded on the client.
                        return null;
                    }));
}
