// Stand-in for the microphone: a javax.sound mixer whose one capture line is MicrophoneLine.
package standin.microphone;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Registered through META-INF/services. Loading it makes it the default provider of capture lines,
 * so AudioSystem.getLine picks it whatever sound devices the machine has.
 */
public class MicrophoneProvider extends MixerProvider {
    static {
        System.setProperty("javax.sound.sampled.TargetDataLine", MicrophoneProvider.class.getName());
    }

    private static final Mixer MIXER = new MicrophoneMixer();

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {MIXER.getMixerInfo()};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info.equals(MIXER.getMixerInfo())) return MIXER;
        throw new IllegalArgumentException("Unknown mixer " + info);
    }

    private static class MicrophoneMixer implements Mixer {
        private static final Mixer.Info INFO = new Mixer.Info("Stand-in microphone", "standin",
                "Reads the WAV file named by standin.microphone.wav", "1.0") {};
        private static final Line.Info LINE_INFO = new DataLine.Info(TargetDataLine.class, MicrophoneLine.FORMAT);

        public Mixer.Info getMixerInfo() { return INFO; }
        public Line.Info[] getSourceLineInfo() { return new Line.Info[0]; }
        public Line.Info[] getTargetLineInfo() { return new Line.Info[] {LINE_INFO}; }
        public Line.Info[] getSourceLineInfo(Line.Info info) { return new Line.Info[0]; }
        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return isLineSupported(info) ? getTargetLineInfo() : new Line.Info[0];
        }
        public boolean isLineSupported(Line.Info info) { return LINE_INFO.matches(info); }
        public Line getLine(Line.Info info) {
            if (!isLineSupported(info)) throw new IllegalArgumentException("Not supported: " + info);
            return new MicrophoneLine(LINE_INFO);
        }
        public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }
        public Line[] getSourceLines() { return new Line[0]; }
        /**
         * Always empty, even while lines from getLine are open; a real mixer lists its open target
         * lines here.
         */
        public Line[] getTargetLines() { return new Line[0]; }
        public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("No sync"); }
        public void unsynchronize(Line[] lines) {}
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
        public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        /**
         * Opening and closing do nothing, and isOpen always reports true; a real mixer tracks its
         * own open state.
         */
        public void open() {}
        public void close() {}
        public boolean isOpen() { return true; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type control) { return false; }
        public Control getControl(Control.Type control) { throw new IllegalArgumentException("No controls"); }
        public void addLineListener(LineListener listener) {}
        public void removeLineListener(LineListener listener) {}
    }
}
