// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Every second tick: running goals that can no longer continue stop; then, by priority (lower
 * first), a goal whose flags are free, or held only by goals of a later priority, and that can be
 * used starts and takes its flags from them; then every running goal ticks. In between, only the
 * goals that ask to be updated every tick tick.
 */
public class GoalSelector {
    private final List<Wrapped> goals = new ArrayList<>();
    private final Map<Goal.Flag, Wrapped> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private int tickCount;

    private static final class Wrapped {
        final int priority;
        final Goal goal;
        boolean running;

        Wrapped(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }

    public void addGoal(int priority, Goal goal) {
        goals.add(new Wrapped(priority, goal));
        goals.sort(Comparator.comparingInt(w -> w.priority));
    }

    public void tick() {
        if (++tickCount % 2 != 0) {
            for (Wrapped w : goals) {
                if (w.running && w.goal.requiresUpdateEveryTick()) w.goal.tick();
            }
            return;
        }
        for (Wrapped w : goals) {
            if (w.running && !w.goal.canContinueToUse()) stop(w);
        }
        for (Wrapped w : goals) {
            // No interruptible check: unlike the game, a running goal always yields to a
            // lower-numbered one.
            if (w.running || !flagsFree(w) || !w.goal.canUse()) continue;
            for (Goal.Flag flag : w.goal.getFlags()) {
                Wrapped holder = lockedFlags.get(flag);
                if (holder != null) stop(holder);
                lockedFlags.put(flag, w);
            }
            w.running = true;
            w.goal.start();
        }
        for (Wrapped w : goals) {
            if (w.running) w.goal.tick();
        }
    }

    private boolean flagsFree(Wrapped w) {
        for (Goal.Flag flag : w.goal.getFlags()) {
            Wrapped holder = lockedFlags.get(flag);
            if (holder != null && holder.priority <= w.priority) return false;
        }
        return true;
    }

    private void stop(Wrapped w) {
        w.running = false;
        lockedFlags.values().removeIf(holder -> holder == w);
        w.goal.stop();
    }
}
