// Stand-in for the AI services: speech made with espeak-ng and sox, heard with pocketsphinx_continuous.
package standin.aiservices;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

final class Speech {
    private Speech() {}

    /** 16 kHz 16-bit mono signed PCM of the text, read as sox makes it. */
    static InputStream pcm(String text) throws IOException {
        List<Process> pipeline = ProcessBuilder.startPipeline(List.of(
                new ProcessBuilder("espeak-ng", "--stdout").redirectError(ProcessBuilder.Redirect.DISCARD),
                new ProcessBuilder("sox", "-t", "wav", "-", "-t", "raw", "-r", "16000", "-b", "16", "-c", "1",
                        "-e", "signed-integer", "-").redirectError(ProcessBuilder.Redirect.DISCARD)));
        // The text goes in on standard input, so no text is read as an option.
        try (OutputStream in = pipeline.get(0).getOutputStream()) {
            in.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return pipeline.get(1).getInputStream();
    }

    static void toWav(String text, Path wav) throws IOException, InterruptedException {
        Process espeak = new ProcessBuilder("espeak-ng", "-w", wav.toString())
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try (OutputStream in = espeak.getOutputStream()) {
            in.write(text.getBytes(StandardCharsets.UTF_8));
        }
        espeak.waitFor();
    }

    /** The words in an uploaded WAV file. */
    static String transcribe(byte[] wav) throws IOException, InterruptedException {
        Path file = Files.createTempFile("upload_", ".wav");
        try {
            Files.write(file, wav);
            return transcribe(file, 0);
        } finally {
            Files.deleteIfExists(file);
        }
    }

    /** The words in the first seconds of a WAV file (all of it when seconds is 0). */
    static String transcribe(Path wav, double seconds) throws IOException, InterruptedException {
        Path resampled = Files.createTempFile("heard_", ".wav");
        try {
            List<String> sox = new ArrayList<>(List.of("sox", wav.toString(), "-r", "16000", "-c", "1", "-b", "16",
                    resampled.toString()));
            if (seconds > 0) sox.addAll(List.of("trim", "0", String.valueOf(seconds)));
            run(sox);
            return run(List.of("pocketsphinx_continuous", "-infile", resampled.toString(), "-logfn", "/dev/null"))
                    .trim().replaceAll("\\s+", " ");
        } finally {
            Files.deleteIfExists(resampled);
        }
    }

    private static String run(List<String> command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) throw new IOException(command.get(0) + " failed");
        return out;
    }
}
