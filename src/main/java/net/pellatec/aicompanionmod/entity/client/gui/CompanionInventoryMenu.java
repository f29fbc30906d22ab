package net.pellatec.aicompanionmod.entity.client.gui;

import net.pellatec.aicompanionmod.entity.ModMenuTypes;
import net.pellatec.aicompanionmod.entity.custom.CompanionEntity;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.Equippable;

/**
 * The companion's 59 slots (menu slots 0-58: six storage rows, then armour head to feet, then the
 * main hand) followed by the player's inventory (menu slots 59-94).
 */
public class CompanionInventoryMenu extends AbstractContainerMenu {
    private static final int CONTAINER_ROWS = 6;
    private static final int STORAGE_SLOTS = CONTAINER_ROWS * 9;
    /**
     * 54 storage + 4 armour + 1 hand = 59. This must match the container's size and the index
     * split used by quickMoveStack.
     */
    private static final int COMPANION_SLOTS = 59;
    private static final EquipmentSlot[] ARMOUR_SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private final CompanionEntity companion;

    public CompanionInventoryMenu(int windowId, Inventory playerInventory, Container companionContainer, CompanionEntity companion) {
        super(ModMenuTypes.COMPANION_MENU.get(), windowId);
        this.companion = companion;

        for (int row = 0; row < CONTAINER_ROWS; row++) {
            for (int col = 0; col < 9; col++) {
                // The container index equals the menu index for slots 0-53.
                addSlot(new Slot(companionContainer, col + row * 9, 8 + col * 18, 18 + row * 18));
            }
        }

        // Armour and hand sit in a column right of the companion's model; an armour slot only
        // takes a piece worn in that slot.
        for (int i = 0; i < ARMOUR_SLOTS.length; i++) {
            // Copied to a local so each anonymous slot captures its own equipment slot.
            EquipmentSlot armourSlot = ARMOUR_SLOTS[i];
            addSlot(new Slot(companionContainer, STORAGE_SLOTS + i, 238, 18 + i * 18) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
                    return equippable != null && equippable.slot() == armourSlot;
                }
            });
        }
        // Index 58 is STORAGE_SLOTS + 4, the main hand. It takes any item.
        addSlot(new Slot(companionContainer, 58, 238, 90));

        // The player's inventory and hotbar go below the rows, as in a large chest.
        int offset = (CONTAINER_ROWS - 4) * 18;
        // The offset is 36 for six rows, so the inventory starts at y=139 and the hotbar at y=197.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player indices 9-35 are the main inventory. The hotbar, 0-8, is added last, as
                // menu slots 86-94.
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 103 + row * 18 + offset));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 8 + col * 18, 161 + offset));
        }
    }

    public CompanionEntity getCompanion() {
        return companion;
    }

    public int getContainerRows() {
        return CONTAINER_ROWS;
    }

    /**
     * Shift-click: a companion stack goes to the player's inventory (hotbar end first), a player
     * stack into the companion's storage rows.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (index < COMPANION_SLOTS) {
            // Reverse order fills from the last slot, so the hotbar is tried before the main
            // inventory.
            if (!moveItemStackTo(stack, COMPANION_SLOTS, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, 0, STORAGE_SLOTS, false)) {
            return ItemStack.EMPTY;
        }

        // moveItemStackTo shrinks the stack in place, so an emptied slot is cleared explicitly.
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // EMPTY ends the shift-click. Returning the copy tells the menu that something moved.
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // Valid while the companion lives and the player stays within 8 blocks of it.
        return companion.isAlive() && player.distanceToSqr(companion) <= 64.0;
    }
}
