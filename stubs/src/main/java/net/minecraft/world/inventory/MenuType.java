// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> {
    private final IContainerFactory<T> factory;

    public MenuType(IContainerFactory<T> factory) {
        this.factory = factory;
    }

    /**
     * The client's copy of a menu the server opened.
     */
    public T create(int containerId, Inventory inventory) {
        return factory.create(containerId, inventory, null);
    }
}
