/*
 * Decides when to ask for a generated message by adding up event priorities until they reach 100.
 * It then calls the supplied async generator and passes the result to the finalise callback. A
 * single ReentrantLock guards the total, the in-flight future and the regenerate flag. The lock is
 * taken both by add on the caller's thread and by the callbacks on whichever thread completes the
 * future. If the threshold is crossed again while a generation is running, its result is thrown
 * away and the generator is called again.
 */
package net.pellatec.aicompanionmod.entity.custom;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.pellatec.aicompanionmod.ModConfig;

public class EventPriorityQueue {
    private final int threshold = 100;
    private final ReentrantLock lock = new ReentrantLock();

    private int priorityTotal = 0;
    private boolean regenerate = false;
    private CompletableFuture<String> generationFuture = null;

    private final Supplier<CompletableFuture<String>> generateMsgAsync;
    private final Consumer<String> finaliseMsg;
    /**
     * Static, so every queue shares this one flag. While it is true, add keeps adding to the total
     * but never starts a generation and never marks one for regeneration.
     */
    public static boolean speaking = false;
    /**
     * Epoch time in seconds of the last generation that add started; regenerations started from
     * onGenerationFinished leave it unchanged. Because it starts at 0, the first add counts as
     * overdue for any cooldown shorter than the current epoch time.
     */
    private double lastGeneration = 0;

    public EventPriorityQueue(Supplier<CompletableFuture<String>> generateMsgAsync,
                              Consumer<String> finaliseMsg) {
        this.generateMsgAsync = generateMsgAsync;
        this.finaliseMsg = finaliseMsg;
    }

    public void add(int priority) {
        if (!ModConfig.getSetupComplete()) return;

        lock.lock();
        try {
            // When more seconds than the configured cooldown have passed, this event's priority is
            // replaced by the threshold. For example, with a 30-second cooldown and 45 seconds
            // elapsed, add(5) adds 100.
            if ((System.currentTimeMillis() / 1000.0) - lastGeneration > ModConfig.getForceResponseCooldown()) {
                priority = threshold;
            }
            priorityTotal += priority;
            System.out.println("[PriorityQueue] Add: " + priority + " -> total " + priorityTotal);

            if (speaking) return;

            // A generation is already running, so nothing new starts here; reaching the threshold
            // only marks the running result for replacement.
            if (generationFuture != null) {
                if (priorityTotal >= threshold) {
                    regenerate = true;
                }
                return;
            }

            // Example: add(30), add(40) and add(35) give totals of 30, 70 and 105, so the third
            // call starts generation and the total goes back to 0.
            if (priorityTotal >= threshold) {
                startGeneration();
                lastGeneration = System.currentTimeMillis() / 1000.0;
            }
        } finally {
            lock.unlock();
        }
    }

    private void startGeneration() {
        System.out.println("[PriorityQueue] Starting generation.");
        // Cleared before the generator is called, so events that arrive during generation count
        // toward deciding whether this result is kept.
        priorityTotal = 0;
        regenerate = false;

        CompletableFuture<String> future = generateMsgAsync.get();
        generationFuture = future;
        // The callbacks run on whatever thread completes the future, or at once here when it is
        // already complete, so they take the lock themselves and are attached to this future, not
        // to the field they clear; a failed future frees the queue for the next generation.
        future.thenAccept(this::onGenerationFinished);
        future.exceptionally(err -> {
            lock.lock();
            try {
                generationFuture = null;
            } finally {
                lock.unlock();
            }
            return null;
        });
    }

    private void onGenerationFinished(String message) {
        lock.lock();
        try {
            System.out.println("[PriorityQueue] Generation finished: " + message);
            generationFuture = null;

            // A reply wrapped in angle brackets is finalised even when regeneration was requested.
            if (message.startsWith("<") && message.endsWith(">")) {
                finaliseMsg.accept(message);   // silences are never regenerated
                return;
            }

            if (!regenerate) {
                System.out.println("[PriorityQueue] Finalizing normally; entering cooldown.");
                finaliseMsg.accept(message);
            } else {
                System.out.println("[PriorityQueue] Regeneration required; restarting generation.");
                regenerate = false;
                priorityTotal = 0;
                startGeneration();
            }
        } finally {
            lock.unlock();
        }
    }

    public void clear() {
        lock.lock();
        try {
            if (generationFuture != null) {
                // Cancelling completes the future exceptionally, so its pending reply is never
                // passed to onGenerationFinished.
                generationFuture.cancel(true);
                generationFuture = null;
            }
            priorityTotal = 0;
            regenerate = false;
            System.out.println("[PriorityQueue] Cleared.");
        } finally {
            lock.unlock();
        }
    }
}
