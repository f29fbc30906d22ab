/*
 * Watches the companion's container and turns slot changes into companion self-events saying what
 * the player gave or took. Each slot is compared with a snapshot of copies taken after the last
 * change that was handled. Slots 0 to 53 are storage, slots 54 to 57 hold head, chest, legs and
 * feet armour, and slot 58 holds the main hand. Changes in slots 54 to 58 are also written to the
 * entity's equipment. containerChanged reports the differences and then refreshes the snapshot,
 * while runSilently changes the container without producing events.
 */
package net.pellatec.aicompanionmod.entity.custom;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

import net.pellatec.aicompanionmod.EventSender;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerListener;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public class InventoryChangeLogger implements ContainerListener {

    /**
     * Any container passed in needs at least this many slots, since the loops read getItem for
     * indices 0 to 58.
     */
    private final int INVENTORY_SIZE = 59;

    /**
     * Filled with ItemStack.EMPTY in the constructor, so the first change on a fresh entity
     * reports every filled slot as added.
     */
    private final ItemStack[] previousInventory = new ItemStack[INVENTORY_SIZE];

    private final CompanionEntity sourceEntity;

    private boolean suppressEvents = false;

    /**
     * Indexed by slot number minus 54, so slot 54 maps to HEAD and slot 58 to MAINHAND.
     */
    EquipmentSlot[] equipSlots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.MAINHAND};



    public InventoryChangeLogger(CompanionEntity entity) {
        sourceEntity = entity;

        for (int i = 0; i < INVENTORY_SIZE; i++) {
            previousInventory[i] = ItemStack.EMPTY;
        }
    }

    public void updateInventory(Container container) {
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            // Copies are stored so that later changes to the container's live stacks cannot alter
            // the snapshot used for comparison.
            previousInventory[i] = container.getItem(i).copy();
        }
        // Log the inventory as JSON
        String json = toJson(previousInventory);
        // Quotes are escaped only in this logged string; the stored snapshot is untouched.
        json = json.replace("\"", "\\\"");
        System.out.println("[InventoryChangeLogger] JSON: " + json);
    }

    /**
     * Events are suppressed while the action runs. The snapshot is retaken afterwards, so the next
     * containerChanged does not report the action's changes either.
     */
    public void runSilently(Container container, Runnable action) {
        suppressEvents = true;
        action.run();
        System.out.println("[InventoryChangeLogger] Silently ran");
        updateInventory(container);
        suppressEvents = false;
    }

    private boolean changed(ItemStack[] stack, Container container) {
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            // ItemStack.matches also compares count and components, so a change in either counts
            // as a difference.
            if (!ItemStack.matches(stack[i], container.getItem(i))) { // Compare the current item with the stored item
                return true;
            }
        }
        return false;
    }

    public void containerChanged(Container container) {
        if (suppressEvents) return;

        if (!changed(previousInventory, container)) {
            return; // No changes detected
        }

        // Each storage slot that differs is treated as removed, added, replaced by another item,
        // or the same item with a new count; every event is sent with priority 100.
        for (int i = 0; i < 54; i++) {
            ItemStack newItem = container.getItem(i); // Get the current item in the container
            ItemStack oldItem = previousInventory[i]; // Get the previously stored item

            // check for differences
            if (!ItemStack.matches(oldItem, newItem)) {
                if (newItem.isEmpty()) {
                    // Item was removed
                    EventSender.sendCompanionSelfEvent(sourceEntity,
                            "Player took",
                            oldItem.getCount() + " " + oldItem.getDisplayName().getString() + " from you",
                            100);
                } else if (oldItem.isEmpty()) {
                    // Item was added
                    String details = getEnchantmentSummary(newItem);
                    // isSameItemSameComponents ignores count, so the next branch covers a
                    // different item, or the same item with different components, reported as a
                    // take followed by a give.
                    EventSender.sendCompanionSelfEvent(sourceEntity,
                            "Player gave you",
                            newItem.getCount() + " " + newItem.getDisplayName().getString() + "s" + details,
                            100);
                } else if (!ItemStack.isSameItemSameComponents(oldItem, newItem)) {
                    // A different item replaced the stack: the old one was taken, the new one given
                    EventSender.sendCompanionSelfEvent(sourceEntity,
                            "Player took",
                            oldItem.getCount() + " " + oldItem.getDisplayName().getString() + " from you",
                            100);
                    EventSender.sendCompanionSelfEvent(sourceEntity,
                            "Player gave you",
                            newItem.getCount() + " " + newItem.getDisplayName().getString() + "s" + getEnchantmentSummary(newItem),
                            100);
                } else {
                    // Item stack size changed
                    int diff = newItem.getCount() - oldItem.getCount();
                    String details = getEnchantmentSummary(newItem);
                    if (diff > 0) {
                        EventSender.sendCompanionSelfEvent(sourceEntity,
                                "Player gave you",
                                diff + " " + newItem.getDisplayName().getString() + "s" + details,
                                100);
                    } else {
                        EventSender.sendCompanionSelfEvent(sourceEntity,
                                "Player took",
                                -diff + " " + oldItem.getDisplayName().getString() + "s from you",
                                100);
                    }
                }
            }
        }

        // For equipment slots, a new stack is set on the entity before the event is sent, and an
        // emptied slot clears the entity's slot after it.
        for (int i = 54; i < INVENTORY_SIZE; i++) {
            ItemStack previous = previousInventory[i];
            ItemStack current = container.getItem(i);

            if (!ItemStack.matches(previous, current)) {
                if (!current.isEmpty()) {
                    // Here i - 54 runs from 0 to 4, which matches the five entries of equipSlots.
                    sourceEntity.setItemSlot(equipSlots[(i - 54)], current);
                    String itemName = current.getDisplayName().getString();
                    String details = getEnchantmentSummary(current);
                    if (i < 58) { // first four are armour
                        EventSender.sendCompanionSelfEvent(sourceEntity,
                                "Player made you wear",
                                " " + itemName + details,
                                100);
                    } else {
                        EventSender.sendCompanionSelfEvent(sourceEntity,
                                "Player put",
                                current.getCount() + " " + itemName + "s" + details + " in your hand",
                                100);
                    }
                } else if (!previous.isEmpty()) {
                    System.out.println("we ahes");
                    String itemName = previous.getDisplayName().getString();
                    EventSender.sendCompanionSelfEvent(sourceEntity,
                            "Player took",
                            " " + itemName + " from you",
                            100);
                    sourceEntity.setItemSlot(equipSlots[(i - 54)], ItemStack.EMPTY);
                }

            }
        }

        // Refreshed last, so the next call compares against this state and does not report the
        // same changes again.
        updateInventory(container);
    }

    /**
     * Returns an empty string for an item without enchantments, or " with " followed by each
     * enchantment's name and level joined by commas, such as " with X 3, Y 1" for two
     * enchantments.
     */
    private String getEnchantmentSummary(ItemStack item) {
        if (item.isEnchanted()) {
            // Falls back to an empty set when the component is absent, which the next check turns
            // into an empty summary.
            ItemEnchantments enchants = item.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
            if (enchants.isEmpty()) return "";

            StringJoiner joiner = new StringJoiner(", ");
            for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchants.entrySet()) {
                Holder<Enchantment> enchantmentHolder = entry.getKey();
                int level = entry.getIntValue();

                String enchantName = enchantmentHolder.value().description().getString();
                joiner.add(enchantName + " " + level);
            }
            return " with " + joiner;
        }
        return "";
    }

    /**
     * Adds up counts by display name across every slot the container reports, so stacks of 64 and
     * 10 under one name give 74 for that name.
     */
    private Map<String, Integer> getInventorySnapshot(Container container) {
        Map<String, Integer> snapshot = new HashMap<>();
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (!stack.isEmpty()) {
                String name = stack.getDisplayName().getString();
                snapshot.put(name, snapshot.getOrDefault(name, 0) + stack.getCount());
            }
        }
        return snapshot;
    }

    /**
     * Builds the same per-name totals from the stored array, written as a flat JSON object such as
     * {"Name":74}; HashMap iteration gives the keys in no fixed order.
     */
    private String toJson(ItemStack[] stacks) {
        Map<String, Integer> counts = new HashMap<>();
        for (ItemStack stack : stacks) {
            if (!stack.isEmpty()) {
                String name = stack.getDisplayName().getString();
                counts.put(name, counts.getOrDefault(name, 0) + stack.getCount());
            }
        }
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            if (!first) sb.append(",");
            sb.append("\"").append(entry.getKey()).append("\":").append(entry.getValue());
            first = false;
        }
        sb.append("}");
        return sb.toString();
    }
}
