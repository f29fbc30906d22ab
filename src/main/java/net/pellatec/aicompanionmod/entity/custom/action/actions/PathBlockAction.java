/*
 * Finds the closest block of the requested type within 20 blocks and sets it as the companion's
 * block target, or fails if there is none. Ending clears that target and lets the base class call
 * onFail, which reports the block that could not be found.
 */
package net.pellatec.aicompanionmod.entity.custom.action.actions;

import net.pellatec.aicompanionmod.EventSender;
import net.pellatec.aicompanionmod.entity.custom.CompanionEntity;
import net.pellatec.aicompanionmod.entity.custom.action.ActionHelpers;
import net.pellatec.aicompanionmod.entity.custom.action.CompanionAction;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

public class PathBlockAction extends CompanionAction{
    private Block targetBlock;
    /**
     * Static and not final, so one value is shared by every instance.
     */
    private static int BLOCK_SEARCH_RADIUS = 20;
    private BlockPos targetPos;

    public PathBlockAction(Block targetBlock){
        this.targetBlock = targetBlock;
    }

    @Override
    public void onStart(CompanionEntity companion) {
        targetPos = ActionHelpers.findClosestBlock(companion.level(), companion.blockPosition(), targetBlock, BLOCK_SEARCH_RADIUS);

        if(targetPos == null){
            completed = true;
            successful = false;
        }else{
            companion.blockTarget = targetPos;
        }
    }

    @Override
    public void onEnd(CompanionEntity companion){
        companion.blockTarget = null;
        super.onEnd(companion);
    }

    @Override
    public void onFail(CompanionEntity companion) {
        EventSender.sendCompanionSelfEvent(companion, "couldn't find a ", targetBlock.getName().getString() + " block in the area", 100);
    }
}
