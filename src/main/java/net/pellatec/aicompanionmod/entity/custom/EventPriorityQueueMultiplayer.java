/*
 * Adds up event priorities for one companion. When the total reaches 100, it puts that companion
 * into EntityResponseManager's response queue instead of generating straight away; generation only
 * begins when startGeneration is called. The lock guards the total and the regenerate flag in add,
 * clear and the completion callback, which runs on whichever thread completes the generator's
 * future. If the threshold is crossed again while a reply is being generated, that reply is
 * discarded and generation restarts.
 */
package net.pellatec.aicompanionmod.entity.custom;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class EventPriorityQueueMultiplayer {
    private final int threshold = 100;
    private final ReentrantLock lock = new ReentrantLock();

    private int priorityTotal = 0;
    private boolean regenerate = false;
    private CompletableFuture<String> generationFuture = null;

    private final Supplier<CompletableFuture<String>> generateMsgAsync;
    private final Consumer<String> finaliseMsg;
    private CompanionEntity owner;
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    public EventPriorityQueueMultiplayer(Supplier<CompletableFuture<String>> generateMsgAsync,
                                         Consumer<String> finaliseMsg, CompanionEntity owner) {
        this.generateMsgAsync = generateMsgAsync;
        this.finaliseMsg = finaliseMsg;
        this.owner = owner;
    }

    public void add(int priority) {
        lock.lock();
        try {
            priorityTotal += priority;
            System.out.println("[PriorityQueue] Adding " + priority + " for " + owner.displayName + " total is now " + priorityTotal);
            // While a reply is in flight, reaching the threshold marks it for replacement, and the
            // check below still queues the companion again.
            if (generationFuture != null) {
                if (priorityTotal >= threshold) {
                    regenerate = true;
                }
            }

            if (priorityTotal >= threshold) {
                System.out.println("[PriorityQueue] Threshold Reached, Queueing Response from " + owner.displayName);
                // The companion is queued and the total reset on each crossing. So add(60) twice
                // queues it once and leaves the total at 0, and a third add(60) starts a new count
                // at 60.
                EntityResponseManager.QueueCompanionResponse(owner);
                priorityTotal = 0;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Does not take the lock itself, so callers provide the exclusion; onGenerationFinished calls
     * it while holding the lock.
     */
    public void startGeneration() {
        System.out.println("[PriorityQueue] Starting generation.");
        priorityTotal = 0;
        regenerate = false;

        generationFuture = generateMsgAsync.get();
        // If the future is already complete, the callback runs here on the calling thread. The
        // lock is reentrant, so this still works when the call comes from onGenerationFinished.
        generationFuture.thenAccept(this::onGenerationFinished);
    }

    private void onGenerationFinished(String message) {
        lock.lock();
        try {
            System.out.println("[PriorityQueue] Generation finished: " + message);
            generationFuture = null;

            // Bracketed replies are finalised even when regeneration was requested.
            if (message.startsWith("<") && message.endsWith(">")) {
                finaliseMsg.accept(message); // silences are never regenerated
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
                // Cancelling completes the future exceptionally, so its reply never reaches
                // onGenerationFinished.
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
