/*
 * Drops count of the given item through the companion, then marks success inside onStart, so the
 * queue ends the action on its next tick.
 */
package net.pellatec.aicompanionmod.entity.custom.action.actions;

import net.pellatec.aicompanionmod.entity.custom.CompanionEntity;
import net.pellatec.aicompanionmod.entity.custom.action.CompanionAction;

public class DropItemAction extends CompanionAction {

    private String itemId;
    private int count;

    public DropItemAction(String itemId, int count){
        this.itemId = itemId;
        this.count = count;
    }

    @Override
    public void onStart(CompanionEntity companion) {
        companion.dropItem(itemId, count);
        completeActionSuccess();
    }
}
