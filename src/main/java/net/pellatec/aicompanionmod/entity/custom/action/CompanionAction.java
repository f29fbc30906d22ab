package net.pellatec.aicompanionmod.entity.custom.action;

import net.pellatec.aicompanionmod.entity.custom.CompanionEntity;

/**
 * Base action with no-op hooks; subclasses call the complete methods to end themselves.
 */
public class CompanionAction {
    public boolean completed;
    public boolean successful;

    //Called when the action is first executed
    public void onStart(CompanionEntity companion) {};
    //Called every tick
    public void tick(CompanionEntity companion) {};
    //Called to test if the action is complete
    public boolean isComplete(CompanionEntity companion) {
        // Subclasses may override this to decide completion from world state instead of the flag.
        return completed;
    }
    //Marks the action as complete and successful
    public void completeActionSuccess(){
        this.completed = true;
        this.successful = true;
    }
    //Marks the action as complete and failed
    public void completeActionFail(){
        this.completed = true;
        this.successful = false;
    }

    //Called when the action is complete, and sucessful or not.
    public void onEnd(CompanionEntity companion) {
        // A subclass that overrides onEnd must call super for onFail to run.
        if(!successful){
            onFail(companion);
        }
    }

    //Called when the action fails
    public void onFail(CompanionEntity companion) {};
}
