/*
 * Push-to-talk voice input for the client: a key (default V) is polled on every client tick, and
 * pressing or releasing it starts or stops a recording. For the "player2" provider, capture is
 * left to the provider's own StartRecording/StopRecording; otherwise a background thread reads the
 * microphone into a temporary WAV whose bytes go to the STT provider, and the transcription goes
 * to STTChatEmulator. The volatile `listening` flag is shared by the tick thread, the recording
 * thread and the overlay, which draws a mic icon while it is true. init must be called with the
 * overlay-layers event to register that icon.
 */
package net.pellatec.aicompanionmod.voice;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

import net.pellatec.aicompanionmod.AiCompanionMod;
import net.pellatec.aicompanionmod.ModConfig;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.ForgeLayer;
import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

public final class VoiceControl {
    /**
     * Drawn by micLayer as a 16x16 image with texture size 16x16.
     */
    private static final ResourceLocation MIC = ResourceLocation.fromNamespaceAndPath("aicompanionmod", "textures/gui/mic.png");

    // Push-to-talk key binding
    private static KeyMapping pushToTalkKey;
    /**
     * Written on the tick thread and read by the recording loop and the overlay; volatile so a key
     * release is seen by the loop.
     */
    private static volatile boolean listening = false;
    private static volatile TargetDataLine microphoneLine = null;
    /**
     * Cleared by stopRecording while the old thread may still be finishing its last read and
     * upload.
     */
    private static volatile Thread recordingThread = null;


    @Mod.EventBusSubscriber(modid = "aicompanionmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class ModEvents {
        @SubscribeEvent
        public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
            // Stored statically because onClientTick polls it and relies on this registration
            // having run first.
            pushToTalkKey = new KeyMapping(
                    "key.aicompanionmod.pushtotalk",
                    InputConstants.Type.KEYSYM,
                    GLFW.GLFW_KEY_V,
                    "key.categories.aicompanionmod"
            );
            event.register(pushToTalkKey);
        }
    }

    // Client tick handler to monitor key state and capture audio chunks
    @Mod.EventBusSubscriber(modid = "aicompanionmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class ClientTickHandler {
        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent.Post event) {
            if(!ModConfig.getSTTEnabled()) return;
            // Edge detection: comparing the held state with `listening` acts only on press and
            // release, not on every tick the key is held.
            boolean down = pushToTalkKey.isDown();
            if (down && !listening) {
                // The provider records by itself here, so `listening` is set only for edge
                // detection and the overlay; the other branch sets it inside startRecording.
                if (ModConfig.getSTTInfo().provider().equals("player2")) {
                    listening = true;
                    AiCompanionMod.sttProvider.StartRecording();
                }
                else startRecording();
            } else if (!down && listening) {
                if (ModConfig.getSTTInfo().provider().equals("player2")) {
                    listening = false;
                    AiCompanionMod.sttProvider.StopRecording();
                }
                else stopRecording();
            }
        }
    }

    private static void startRecording() {
        // Guards against starting a second thread while one is active.
        if (listening) return;
        listening = true;
        recordingThread = new Thread(() -> {
            // 16 kHz, 16-bit, mono PCM format
            AudioFormat format = new AudioFormat(16000, 16, 1, true, false);
            DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);
            // This recording's own line, so a later recording's line is never closed here
            TargetDataLine line = null;
            try {
                microphoneLine = line = (TargetDataLine) AudioSystem.getLine(info);
                line.open(format);
                line.start();

                List<byte[]> chunks = new ArrayList<>();
                // 4096 bytes is 2048 frames, about 128 ms of audio at this format.
                byte[] buffer = new byte[4096];
                // Read while the push-to-talk key is held
                while (listening && !Thread.currentThread().isInterrupted()) {
                    int bytesRead = line.read(buffer, 0, buffer.length);
                    if (bytesRead > 0) {
                        // Copied because `buffer` is reused by the next read.
                        byte[] copy = new byte[bytesRead];
                        System.arraycopy(buffer, 0, copy, 0, bytesRead);
                        chunks.add(copy);
                    }
                }
                // Save recorded audio to WAV
                Path tempFile = Files.createTempFile("voice_recording_", ".wav");
                saveWav(tempFile.toFile(), chunks, format);

                // Ignore very short recordings (< 200ms), deleting their temp file first
                long durationMillis = chunks.size() * (long) buffer.length * 1000L / ((long) format.getFrameSize() * (long) format.getSampleRate());
                if (durationMillis < 200) {
                    Files.deleteIfExists(tempFile);
                    return;
                }
                try {
                    // Reads back the whole WAV file, header included, so the provider receives WAV
                    // bytes rather than raw PCM.
                    byte[] audioBytes = Files.readAllBytes(tempFile);
                    AiCompanionMod.sttProvider.transcribeAudioData(audioBytes, (text) -> {
                        System.out.println("Transcription Result: " + text);
                        STTChatEmulator.EmulatePlayerSpeech(text);
                    });
                } catch (Exception e) {
                    // Provider failures are only logged; the finally block still deletes the temp
                    // file.
                    e.printStackTrace();
                } finally {
                    // Clean up temp file
                    Files.deleteIfExists(tempFile);
                }

            } catch (LineUnavailableException | IOException e) {
                // Covers failures to get or open the line and temp-file errors; no transcription
                // happens then.
                e.printStackTrace();
            } finally {
                // `line` is still null if getLine threw, so there is nothing to release.
                if (line != null) {
                    line.stop();
                    line.close();
                }
            }
        }, "VoiceRecordingThread");

        recordingThread.start();
    }

    private static void stopRecording() {
        // Clearing the flag is what ends the read loop; the interrupt is a second stop signal,
        // checked between reads.
        listening = false;
        if (recordingThread != null) {
            recordingThread.interrupt();
            recordingThread = null;
        }
    }

    private static void saveWav(File file, List<byte[]> chunks, AudioFormat format) throws IOException {
        // Combine chunks into single byte array
        int totalBytes = chunks.stream().mapToInt(b -> b.length).sum();
        byte[] allData = new byte[totalBytes];
        int offset = 0;
        for (byte[] chunk : chunks) {
            System.arraycopy(chunk, 0, allData, offset, chunk.length);
            offset += chunk.length;
        }
        // Frame length is bytes divided by frame size, e.g. 8192 bytes gives 4096 frames;
        // AudioSystem.write adds the WAVE header.
        try (AudioInputStream ais = new AudioInputStream(
                new ByteArrayInputStream(allData),
                format,
                allData.length / format.getFrameSize())) {
            AudioSystem.write(ais, AudioFileFormat.Type.WAVE, file);
        }
    }

    // Registers the microphone indicator overlay
    public static void init(AddGuiOverlayLayersEvent event) {

        ForgeLayeredDraw micStack = new ForgeLayeredDraw(ResourceLocation.fromNamespaceAndPath("aicompanionmod", "mic_overlay"));
        micStack.add(
                null,
                micLayer
        );

        // The condition always returns true; micLayer itself decides whether to draw.
        event.getLayeredDraw().add(
                micStack.getName(),
                micStack,
                () -> true
        );

        // Puts the mic indicator above the sleep overlay.
        event.getLayeredDraw().move(micStack.getName(), ForgeLayeredDraw.SLEEP_OVERLAY, ForgeLayeredDraw.LayerOffset.ABOVE);
    }

    /**
     * Static fields are initialized when the class loads, so this is set before init can reference
     * it.
     */
    private static final ForgeLayer micLayer = ((guiGraphics, partialTick) -> {
        // Only render when listening (incl for player2)
        if (!listening) return;

        int screenHeight = guiGraphics.guiHeight();

        int x = 10;
        // Bottom-left corner with a 10-pixel margin: a 240-pixel-high screen gives y = 214.
        int y = screenHeight - 16 - 10;
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, MIC, x, y, 0, 0, 16, 16, 16, 16);
    });
}
