/*
 * Client-only Forge event subscriber that keeps a shared list of AudioStreamers and ticks each one
 * after every client tick. addStreamer, the tick handler and clearAll all lock the list, so adding
 * from another thread cannot overlap an iteration. clearAll destroys every streamer and empties
 * the list.
 */
package net.pellatec.aicompanionmod.tts;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "aicompanionmod", value = Dist.CLIENT)
public class ClientTickHandler {
    private static final List<AudioStreamer> activeStreamers = new ArrayList<>();

    public static void addStreamer(AudioStreamer streamer) {
        synchronized (activeStreamers) {
            activeStreamers.add(streamer);
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent.Post event){
        synchronized (activeStreamers) {
            // Ticking under the list lock means addStreamer and clearAll wait until every streamer
            // has ticked.
            activeStreamers.forEach(AudioStreamer::tick);
        }
    }

    public static void clearAll() {
        synchronized (activeStreamers) {
            activeStreamers.forEach(AudioStreamer::destroy);
            activeStreamers.clear();
        }
    }
}
