// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A dropped stack; it can be picked up once its delay has run out.
 */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    public int pickupDelay = 10;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        this.item = stack;
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack item) { this.item = item; }

    @Override
    public void tick() {
        super.tick();
        // Never despawns here; the game removes items after 6000 ticks.
        if (pickupDelay > 0) pickupDelay--;
    }
}
