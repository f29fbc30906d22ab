/*
 * Looks for the closest block of the requested type near the companion. If one is found, the
 * companion equips its best tool for that block and is given the position as its mine target; if
 * none is found, the action fails. Ending turns on vacuum mode, empties the hand and clears the
 * target, then lets the base class call onFail, which reports the missing block.
 */
package net.pellatec.aicompanionmod.entity.custom.action.actions;

import net.pellatec.aicompanionmod.EventSender;
import net.pellatec.aicompanionmod.entity.custom.CompanionEntity;
import net.pellatec.aicompanionmod.entity.custom.action.ActionHelpers;
import net.pellatec.aicompanionmod.entity.custom.action.CompanionAction;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

public class MineBlockAction extends CompanionAction {
    private Block targetBlock;
    /**
     * Static and not final, so one value is shared by every instance.
     */
    private static int BLOCK_SEARCH_RADIUS = 5;
    private BlockPos targetPos;

    public MineBlockAction(Block targetBlock){
        this.targetBlock = targetBlock;
    }

    @Override
    public void onStart(CompanionEntity companion) {
        targetPos = ActionHelpers.findClosestBlock(companion.level(), companion.blockPosition(), targetBlock, BLOCK_SEARCH_RADIUS);

        if(targetPos == null){
            System.out.println("No block found. " + companion.level() + " " + companion.blockPosition());
            // Setting both flags directly has the same effect as completeActionFail.
            completed = true;
            successful = false;
        }else{
            companion.equipBestTool(targetBlock);
            companion.mineTarget = targetPos;
        }
    }

    @Override
    public void onEnd(CompanionEntity companion){
        companion.enableVacuumMode(1);
        companion.emptyMainHand();
        companion.mineTarget = null;
        // On failure this reaches onFail, which sends the "couldn't find" event.
        super.onEnd(companion);
    }

    @Override
    public void onFail(CompanionEntity companion) {
        EventSender.sendCompanionSelfEvent(companion, "couldn't find", "any " + targetBlock.getName().getString() + " to mine", 100);
    }
}
