/*
 * Keeps a static queue of companions waiting to speak, listing each companion at most once,
 * together with a public lock flag. After each server tick, if the queue is not empty and the lock
 * is clear, the first companion is removed and the lock is set.
 */
package net.pellatec.aicompanionmod.entity.custom;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "aicompanionmod")
public class EntityResponseManager {

    private static List<CompanionEntity> speakingQueue = new ArrayList<>();
    public static boolean locked = false;

    public static void QueueCompanionResponse(CompanionEntity companionEntity) {
        // contains uses equals, so adding a companion that is already queued changes nothing.
        if (!speakingQueue.contains(companionEntity)) {
            speakingQueue.add(companionEntity);
        }

        System.out.println("[Speaking Queue]" + speakingQueue);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent.Post event) {
        if (speakingQueue.isEmpty() || locked) return;

        // At most one companion leaves the queue per tick. Further removals wait until locked is
        // set back to false.
        speakingQueue.remove(0);
        locked = true;
    }
}
