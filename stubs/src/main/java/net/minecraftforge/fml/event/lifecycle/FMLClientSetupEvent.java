// Stand-in for the game (Forge): only what the mod calls.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraftforge.fml.event.IModBusEvent;

/**
 * Work enqueued during the event runs on the main thread once every listener is done.
 */
public class FMLClientSetupEvent implements IModBusEvent {
    private final List<Runnable> work = new ArrayList<>();
    private final List<CompletableFuture<Void>> results = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable task) {
        CompletableFuture<Void> result = CompletableFuture.runAsync(task, work::add);
        results.add(result);
        return result;
    }

    public void runEnqueuedWork() {
        work.forEach(Runnable::run);
        results.forEach(CompletableFuture::join);
    }
}
