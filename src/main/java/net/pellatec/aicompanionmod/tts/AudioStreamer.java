/*
 * Plays a stream of 16 kHz mono 16-bit little-endian PCM through one OpenAL source.
 * queueAudioChunk gathers incoming bytes in a native accumulator under accumulatorLock and cuts
 * them into even-length buffers on chunkQueue. tick frees played buffers, uploads queued chunks
 * and starts playback once enough is queued, restarting the source after it runs dry.
 * finalizeStream pushes out what is left. Once that audio has fully played, tick clears
 * EventPriorityQueue.speaking and resets for the next stream. destroy frees the source and the
 * accumulator.
 */
package net.pellatec.aicompanionmod.tts;

import com.mojang.logging.LogUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.pellatec.aicompanionmod.entity.custom.EventPriorityQueue;

import org.lwjgl.openal.AL10;
import org.lwjgl.system.MemoryUtil;
import org.slf4j.Logger;

public class AudioStreamer {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * OpenAL source name returned by alGenSources, not a memory address.
     */
    private final int sourcePointer;
    private final int sampleRate = 16000;
    private final int format = AL10.AL_FORMAT_MONO16;

    // Queue to hold audio chunks
    private final ConcurrentLinkedQueue<ByteBuffer> chunkQueue = new ConcurrentLinkedQueue<>();

    /**
     * Playback waits until two buffers are uploaded, so a second one is already queued when the
     * first finishes.
     */
    private static final int MIN_BUFFERS_BEFORE_PLAY = 2;
    private boolean hasStartedPlaying = false;
    private boolean streamFinalized = false;
    /**
     * Buffers uploaded minus those removed by cleanProcessedBuffers.
     */
    private int buffersQueued = 0;

    /**
     * Native memory from MemoryUtil, outside the garbage collector; it is released on resize and
     * in destroy.
     */
    private ByteBuffer accumulator = MemoryUtil.memAlloc(32768); // 32KB buffer
    private final Object accumulatorLock = new Object();

    /**
     * Holds an odd trailing byte so a 16-bit sample is never split across two OpenAL buffers; it
     * is written back ahead of the next data.
     */
    private byte pendingByte = 0;
    private boolean hasPendingByte = false;

    public AudioStreamer() {
        this(3.0f); // Default volume
    }

    public AudioStreamer(float volume) {
        sourcePointer = AL10.alGenSources();

        AL10.alSourcef(sourcePointer, AL10.AL_GAIN, volume);
        AL10.alSourcef(sourcePointer, AL10.AL_PITCH, 1.0f);
        AL10.alSourcei(sourcePointer, AL10.AL_SOURCE_RELATIVE, AL10.AL_TRUE);
        // Source-relative at a fixed offset, so the voice sounds the same wherever the listener is
        // in the world.
        AL10.alSource3f(sourcePointer, AL10.AL_POSITION, 0.0f, 1.5f, 0.5f);

        // Set accumulator to process little-endian
        accumulator.order(ByteOrder.LITTLE_ENDIAN);
    }

    // Queue incoming audio bytes
    public void queueAudioChunk(byte[] data, int length) {
        if (length <= 0) return;

        synchronized (accumulatorLock) {
            // Restore pending byte if exists
            if (hasPendingByte) {
                // Only a full accumulator lacks room for the one byte, and flushing empties it
                // first.
                if (accumulator.remaining() < 1) {
                    flushAccumulator();
                }
                accumulator.put(pendingByte);
                hasPendingByte = false;
            }

            // Check capacity for new data
            if (accumulator.remaining() < length) {
                // The flush can set hasPendingByte again when the accumulator held an odd count,
                // which is why the pending check is repeated below.
                flushAccumulator();

                // If still insufficient, resize accumulator
                if (length + 1 > accumulator.capacity()) {
                    MemoryUtil.memFree(accumulator);
                    accumulator = MemoryUtil.memAlloc(Math.max(32768, length * 2));
                    accumulator.order(ByteOrder.LITTLE_ENDIAN);
                }

                // A byte the flush held back goes in ahead of the new data
                if (hasPendingByte) {
                    accumulator.put(pendingByte);
                    hasPendingByte = false;
                }
            }

            // Add new data and flush if threshold met
            accumulator.put(data, 0, length);
            // 16384 bytes is 8192 two-byte samples, which takes 0.512 s at 16000 samples per
            // second.
            if (accumulator.position() >= 16384) { // ~0.5s of audio
                flushAccumulator();
            }
        }
    }

    /**
     * Must be called while holding accumulatorLock. The even part of the accumulator is copied
     * into a new native buffer on chunkQueue, which uploadBuffer later frees. E.g. at position
     * 1001, the first 1000 bytes are queued and the byte at index 1000 becomes pendingByte.
     */
    private void flushAccumulator() {
        int position = accumulator.position();

        // Save last byte separately if odd length
        if (position % 2 != 0) {
            position--;
            // Moving the position back makes flip stop before the odd byte; get(position) is an
            // absolute read and leaves the position unchanged.
            accumulator.position(position);
            pendingByte = accumulator.get(position);
            hasPendingByte = true;
        }

        // A lone byte, or nothing, leaves nothing to queue, so the accumulator is just reset.
        if (position <= 0) {
            accumulator.clear();
            return;
        }

        // Prepare buffer for OpenAL
        accumulator.flip();
        ByteBuffer copy = MemoryUtil.memAlloc(position);
        copy.order(ByteOrder.LITTLE_ENDIAN);
        copy.put(accumulator);
        copy.flip();

        chunkQueue.add(copy);
        accumulator.clear();
    }

    // Main update loop
    public void tick() {
        // Runs first so buffersQueued and the AL queued count below no longer include buffers that
        // have finished.
        cleanProcessedBuffers();

        // Handle residual audio data
        synchronized (accumulatorLock) {
            // Leftovers of at least 4096 bytes (0.128 s) are pushed out without waiting for 16384,
            // and once finalized any remainder goes.
            if ((streamFinalized || accumulator.position() >= 4096) && accumulator.position() > 0) {
                flushAccumulator();
            }
        }

        // Process audio queue
        while (!chunkQueue.isEmpty()) {
            // chunkQueue is concurrent, so it is drained without taking accumulatorLock.
            ByteBuffer pcmData = chunkQueue.poll();
            if (pcmData != null && pcmData.remaining() > 0) {
                if (uploadBuffer(pcmData)) {
                    buffersQueued++;
                }
            }
        }

        // Playback control
        int state = AL10.alGetSourcei(sourcePointer, AL10.AL_SOURCE_STATE);
        int queued = AL10.alGetSourcei(sourcePointer, AL10.AL_BUFFERS_QUEUED);

        // A finalized reply with a single buffer still starts, since waiting for a second would
        // never end.
        if (!hasStartedPlaying && (buffersQueued >= MIN_BUFFERS_BEFORE_PLAY || (streamFinalized && queued > 0))) {
            AL10.alSourcePlay(sourcePointer);
            hasStartedPlaying = true;
        }

        // The source stops by itself when it runs out of buffers; this restarts it when new ones
        // have arrived.
        if (hasStartedPlaying && state != AL10.AL_PLAYING && queued > 0) {
            AL10.alSourcePlay(sourcePointer);
        }

        // Finalization check
        if (streamFinalized && hasStartedPlaying && queued == 0 && state != AL10.AL_PLAYING) {
            // Clears the shared speaking flag only after the finalized stream has fully played
            // out, and readies the streamer for the next reply.
            EventPriorityQueue.speaking = false;
            // Resetting both flags lets the next reply wait for two buffers again.
            streamFinalized = false;
            hasStartedPlaying = false;
        }
    }

    /**
     * Takes ownership of pcmData and frees it on every path; alBufferData copies the samples into
     * OpenAL, so freeing after the upload is fine. Returns true only when the buffer is queued on
     * the source.
     */
    private boolean uploadBuffer(ByteBuffer pcmData) {
        int size = pcmData.remaining();
        // Sixteen-bit samples need an even byte count.
        if (size == 0 || size % 2 != 0) {
            MemoryUtil.memFree(pcmData);
            return false;
        }

        int bufferId = AL10.alGenBuffers();
        AL10.alBufferData(bufferId, format, pcmData, sampleRate);

        int error = AL10.alGetError();
        if (error != AL10.AL_NO_ERROR) {
            LOGGER.error("OpenAL error {}", error);
            AL10.alDeleteBuffers(bufferId);
            MemoryUtil.memFree(pcmData);
            return false;
        }

        AL10.alSourceQueueBuffers(sourcePointer, bufferId);
        MemoryUtil.memFree(pcmData);
        return true;
    }

    private void cleanProcessedBuffers() {
        // Each finished buffer is unqueued, deleted and taken off buffersQueued.
        int processed = AL10.alGetSourcei(sourcePointer, AL10.AL_BUFFERS_PROCESSED);
        while (processed-- > 0) {
            int bufferId = AL10.alSourceUnqueueBuffers(sourcePointer);
            AL10.alDeleteBuffers(bufferId);
            buffersQueued--;
        }
    }

    public void setVolume(float volume) {
        AL10.alSourcef(sourcePointer, AL10.AL_GAIN, volume);
    }

    /**
     * Marks the stream finished and flushes the accumulator. A trailing odd byte is padded with a
     * zero byte to make a full last sample; e.g. pending byte b becomes the two-byte buffer [b,
     * 0].
     */
    public void finalizeStream() {
        LOGGER.info("Stream finalized");

        synchronized (accumulatorLock) {
            streamFinalized = true;

            // Flush remaining data
            if (accumulator.position() > 0) {
                flushAccumulator();
            }

            // Handle trailing byte
            if (hasPendingByte) {
                accumulator.put(pendingByte);
                accumulator.put((byte)0);
                flushAccumulator();
                hasPendingByte = false;
            }
        }
    }

    public void destroy() {
        // Stopping first marks every queued buffer as processed, so cleanProcessedBuffers can
        // unqueue and delete them before the source is deleted.
        AL10.alSourceStop(sourcePointer);
        cleanProcessedBuffers();
        AL10.alDeleteSources(sourcePointer);

        synchronized (accumulatorLock) {
            if (accumulator != null) {
                MemoryUtil.memFree(accumulator);
                accumulator = null;
            }
        }
    }

    public boolean isPlaying() {
        int state = AL10.alGetSourcei(sourcePointer, AL10.AL_SOURCE_STATE);
        return state == AL10.AL_PLAYING;
    }
}
