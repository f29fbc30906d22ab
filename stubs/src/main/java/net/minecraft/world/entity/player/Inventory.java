// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * 36 slots: 0-8 the hotbar, 9-35 the rest.
 */
public class Inventory implements Container {
    public final Player player;
    private final ItemStack[] items = new ItemStack[36];
    public int selected;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public ItemStack getSelectedItem() { return items[selected]; }

    /**
     * Holds the 36 main slots only; the game's inventory also counts armour and offhand slots.
     */
    @Override public int getContainerSize() { return items.length; }
    @Override public ItemStack getItem(int slot) { return items[slot]; }
    @Override public void setItem(int slot, ItemStack stack) { items[slot] = stack; }
    @Override public ItemStack removeItem(int slot, int count) { return items[slot].split(count); }
    @Override public void setChanged() { }

    /**
     * Merges into stacks of the same item, then fills empty slots; the stack keeps what did not
     * fit. True when all of it went in.
     */
    public boolean add(ItemStack stack) {
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < items.length && !stack.isEmpty(); i++) {
                ItemStack slot = items[i];
                if (pass == 0 && !slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack)) {
                    int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                    slot.grow(moved);
                    stack.shrink(moved);
                } else if (pass == 1 && slot.isEmpty()) {
                    items[i] = stack.split(stack.getCount());
                }
            }
        }
        return stack.isEmpty();
    }
}
