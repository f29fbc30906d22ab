/*
 * Runs companion actions one at a time, in the order they were added. Each tick() ends a finished
 * current action, starts the next pending one, and then ticks whatever is current. An action that
 * completes inside onStart therefore still gets one tick call and is only ended on the following
 * tick(). failCurrentClear marks the running action failed and drops the pending ones, and that
 * action's onEnd runs on the next tick().
 */
package net.pellatec.aicompanionmod.entity.custom.action;

import java.util.ArrayDeque;
import java.util.Queue;

import net.pellatec.aicompanionmod.entity.custom.CompanionEntity;

public class ActionQueue {
    private final Queue<CompanionAction> queue = new ArrayDeque<>();
    private CompanionAction currentAction;
    private CompanionEntity companion;

    public ActionQueue(CompanionEntity companion) {
        this.companion = companion;
    }

    public CompanionAction getCurrentAction(){
        return currentAction;
    }

    public void tick() {
        if (currentAction == null || currentAction.isComplete(companion)) {
            if (currentAction != null) {
                currentAction.onEnd(companion);
            }
            // With an empty queue poll returns null, so the queue goes idle until enqueue is
            // called again.
            currentAction = queue.poll();
            if (currentAction != null) {
                currentAction.onStart(companion);
            }
        }

        if (currentAction != null) {
            currentAction.tick(companion);
        }
    }

    public void enqueue(CompanionAction action) {
        // ArrayDeque rejects null, so enqueueing null throws a NullPointerException.
        queue.add(action);
    }

    public void failCurrentClear() {
        if(currentAction != null){
            currentAction.completeActionFail();
        }
        queue.clear();
    }

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("[");

        boolean first = true;

        for(CompanionAction action : queue){
            if(!first){
                sb.append(" ");
            }
            first = false;

            sb.append(action.getClass().getSimpleName());
        }
        sb.append("]");

        return sb.toString();
    }
}
