package net.pellatec.aicompanionmod.voice;

import net.minecraft.client.Minecraft;

/**
 * Replays a transcript as the local player's own chat message, so the companion hears it through
 * the same chat event as typed chat.
 */
public class STTChatEmulator {

    /**
     * May be called from any thread; the message is sent from the client thread.
     */
    public static void EmulatePlayerSpeech(String text) {
        Minecraft mc = Minecraft.getInstance();
        // The player and its connection are read when the task runs on the client thread, not when
        // this is called.
        mc.execute(() -> mc.player.connection.sendChat(text));
    }
}
