// Stand-in for the microphone: a capture line that hears the WAV file named by standin.microphone.wav.
package standin.microphone;

import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

/**
 * From start() on, the file's samples (16 kHz 16-bit mono) arrive at real-time pace, then silence.
 * read() blocks until the asked bytes have arrived, and returns early with what it has when the
 * line is stopped or closed or the thread is interrupted.
 */
public class MicrophoneLine implements TargetDataLine {
    static final AudioFormat FORMAT = new AudioFormat(16000, 16, 1, true, false);
    private static final int BYTES_PER_SECOND = 32000;

    private final Line.Info info;
    private byte[] sound = new byte[0];
    private volatile boolean open;
    private volatile boolean running;
    private long startNanos;
    private long bytesRead;

    MicrophoneLine(Line.Info info) {
        this.info = info;
    }

    @Override
    public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
        // The requested buffer size is ignored, unlike a real TargetDataLine, which tries to use
        // it; getBufferSize always reports half a second of audio.
        open(format);
    }

    @Override
    public void open(AudioFormat format) throws LineUnavailableException {
        if (!format.matches(FORMAT)) throw new LineUnavailableException("Only " + FORMAT);
        String wav = System.getProperty("standin.microphone.wav");
        try {
            sound = wav == null ? new byte[0] : AudioSystem.getAudioInputStream(new File(wav)).readAllBytes();
        } catch (Exception e) {
            throw new LineUnavailableException("Cannot read " + wav + ": " + e);
        }
        bytesRead = 0;
        open = true;
    }

    @Override
    public void open() throws LineUnavailableException {
        open(FORMAT);
    }

    @Override
    public int read(byte[] b, int off, int len) {
        // A length that is not a whole number of frames is rounded down to an even byte count; a
        // real TargetDataLine throws IllegalArgumentException instead.
        len -= len % 2;
        int done = 0;
        while (done < len && running && open) {
            long heard = (System.nanoTime() - startNanos) * BYTES_PER_SECOND / 1_000_000_000L;
            int ready = (int) Math.min(len - done, (heard - bytesRead) & ~1L);
            for (int i = 0; i < ready; i++, bytesRead++) {
                b[off + done++] = bytesRead < sound.length ? sound[(int) bytesRead] : 0;
            }
            if (done < len) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return done;
    }

    @Override
    public void start() {
        startNanos = System.nanoTime() - bytesRead * 1_000_000_000L / BYTES_PER_SECOND;
        running = true;
    }

    @Override
    public void stop() { running = false; }
    @Override
    public void close() { running = false; open = false; }
    @Override
    public boolean isOpen() { return open; }
    @Override
    public boolean isRunning() { return running; }
    @Override
    public boolean isActive() { return running; }
    @Override
    public AudioFormat getFormat() { return FORMAT; }
    @Override
    public int getBufferSize() { return BYTES_PER_SECOND / 2; }
    @Override
    public int available() {
        return running ? (int) Math.max(0, (System.nanoTime() - startNanos) * BYTES_PER_SECOND / 1_000_000_000L - bytesRead) & ~1 : 0;
    }
    @Override
    public void drain() {}
    /**
     * Nothing is discarded here, so audio that has already arrived stays readable; a real flush
     * drops data queued on the line.
     */
    @Override
    public void flush() {}
    @Override
    public int getFramePosition() { return (int) getLongFramePosition(); }
    @Override
    public long getLongFramePosition() { return bytesRead / 2; }
    @Override
    public long getMicrosecondPosition() { return bytesRead * 1_000_000L / BYTES_PER_SECOND; }
    @Override
    public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
    @Override
    public Line.Info getLineInfo() { return info; }
    @Override
    public Control[] getControls() { return new Control[0]; }
    @Override
    public boolean isControlSupported(Control.Type control) { return false; }
    @Override
    public Control getControl(Control.Type control) { throw new IllegalArgumentException("No controls"); }
    /**
     * Listeners are not kept, so no open, start, stop or close LineEvents are ever delivered,
     * unlike a real line.
     */
    @Override
    public void addLineListener(LineListener listener) {}
    @Override
    public void removeLineListener(LineListener listener) {}
}
