/*
 * Keeps the companion looking at its bound player and counts the ticks it has waited. It never
 * completes by itself, and ending clears the look target.
 */
package net.pellatec.aicompanionmod.entity.custom.action.actions;

import net.pellatec.aicompanionmod.EventSender;
import net.pellatec.aicompanionmod.entity.custom.CompanionEntity;
import net.pellatec.aicompanionmod.entity.custom.action.CompanionAction;

public class WaitAction extends CompanionAction {

        int ticksWaited;

        @Override
        public void onStart(CompanionEntity companion) {
            companion.setLookTarget(companion.getBoundPlayer());
            ticksWaited = 0;
        }

        @Override
        public void tick(CompanionEntity companion) {
            ticksWaited++;

            if(ticksWaited % 600 == 0){
                // Divides ticks by 20 to get seconds, so the report comes every 600 ticks and the
                // first one reads "30 seconds.".
                EventSender.sendCompanionSelfEvent(companion, "have been waiting for", (ticksWaited/20) + " seconds.", 100);
            }
        }

        @Override
        public void onEnd(CompanionEntity companion){
            companion.clearLookTarget();
            super.onEnd(companion);
        }
}
