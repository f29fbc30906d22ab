// Stand-in for the game (the game's launcher): only what starting the mod needs.
package standin.game;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Starts the game with the mod: the client (window, audio, the mod loaded by the Loader), then the
 * world "world" in saves/ on its integrated server, with one player logged in.
 *
 * <p>From a terminal, in the game folder (for instance run/): {@code java -cp <classes and
 * libraries> standin.game.Launcher [playerName]}. Each line read is the player's: "/..." a
 * command, anything else chat. Chat is printed; the game's own output goes to logs/latest.log. It
 * ends at the end of input (once chat has been quiet for 5 seconds) or at "/stop", saving the world.
 *
 * <p>In-process (tests; one client per process, playing in the working directory):
 * {@code Launcher game = Launcher.start(Path.of(""), "Player")} wipes config/, saves/, logs/ and
 * aicompanionmod/ first, {@code start(dir, name, true)} keeps them; {@code type(line)},
 * {@code chat()}, {@code awaitChat(text, timeout[, fromIndex])}, {@code onServer(task)} and
 * {@code onClient(task)} (run there and wait), {@code server()}, {@code player()},
 * {@code client()}, {@code openConfigScreen()}; {@code stop()} logs out, saves and closes the
 * world, after which start opens it again in the same client (the mod stays loaded).
 */
public final class Launcher {
    private static Minecraft client;
    private final MinecraftServer server;
    private final ServerPlayer player;

    private Launcher(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public static Launcher start(Path gameDir, String playerName) throws Exception {
        return start(gameDir, playerName, false);
    }

    public static synchronized Launcher start(Path gameDir, String playerName, boolean keepFiles) throws Exception {
        if (!keepFiles) {
            for (String folder : List.of("config", "saves", "logs", "aicompanionmod")) deleteTree(gameDir.resolve(folder));
        }
        if (client == null) {
            FMLPaths.setGameDir(gameDir);
            configureLogging();
            // Reading a static field runs the class initialisation of BuiltInRegistries before the
            // client is built, whereas the real game bootstraps its registries through
            // Bootstrap.bootStrap first.
            BuiltInRegistries.REGISTRIES.size();
            client = new Minecraft(new User(playerName));
            client.start(() -> {
                try {
                    Loader.load();
                } catch (Exception e) {
                    throw new IllegalStateException("Loading the mod failed", e);
                }
            });
        } else if (!FMLPaths.GAMEDIR.get().equals(gameDir.toAbsolutePath().normalize())) {
            throw new IllegalStateException("The game already runs in " + FMLPaths.GAMEDIR.get());
        }
        MinecraftServer server = new MinecraftServer(gameDir.resolve("saves").resolve("world"));
        client.setSingleplayerServer(server);
        server.start();
        ServerPlayer player = server.submit(() -> server.placeNewPlayer(playerName)).get(30, TimeUnit.SECONDS);
        return new Launcher(server, player);
    }

    public MinecraftServer server() { return server; }
    public ServerPlayer player() { return player; }
    public Minecraft client() { return client; }

    public void type(String line) {
        client.execute(() -> {
            LocalPlayer local = client.player;
            if (local == null) return;
            if (line.startsWith("/")) local.connection.sendCommand(line.substring(1));
            else local.connection.sendChat(line);
        });
    }

    public List<String> chat() {
        return List.copyOf(client.gui.getChat().getLines());
    }

    public String awaitChat(String text, Duration timeout) throws InterruptedException {
        return awaitChat(text, timeout, 0);
    }

    public String awaitChat(String text, Duration timeout, int from) throws InterruptedException {
        long end = System.nanoTime() + timeout.toNanos();
        while (true) {
            List<String> lines = chat();
            for (int i = from; i < lines.size(); i++) {
                if (lines.get(i).contains(text)) return lines.get(i);
            }
            if (System.nanoTime() > end) throw new AssertionError("No chat line containing \"" + text + "\" in " + timeout + "; chat: " + lines);
            Thread.sleep(50);
        }
    }

    public void awaitQuiet(Duration idle, Duration max) throws InterruptedException {
        long end = System.nanoTime() + max.toNanos();
        int seen = -1;
        long since = System.nanoTime();
        while (System.nanoTime() < end) {
            int size = client.gui.getChat().getLines().size();
            if (size != seen) {
                seen = size;
                since = System.nanoTime();
            } else if (System.nanoTime() - since > idle.toNanos()) {
                return;
            }
            Thread.sleep(50);
        }
    }

    public <T> T onServer(Supplier<T> task) throws Exception {
        return server.submit(task).get(30, TimeUnit.SECONDS);
    }

    public void onServer(Runnable task) throws Exception {
        onServer(() -> {
            task.run();
            return null;
        });
    }

    public <T> T onClient(Supplier<T> task) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        client.execute(() -> {
            try {
                result.complete(task.get());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    /**
     * As the mods list's Config button does.
     */
    public Screen openConfigScreen() throws Exception {
        return onClient(() -> {
            client.setScreen(Loader.configScreen(client.screen));
            return client.screen;
        });
    }

    public void stop() throws Exception {
        onClient(() -> {
            client.setScreen(null);
            return null;
        });
        server.stop();
        client.setSingleplayerServer(null);
        client.player = null;
    }

    public static void main(String[] args) throws Exception {
        String playerName = args.length > 0 ? args[0] : "Player";
        Path gameDir = Path.of("").toAbsolutePath();
        Files.createDirectories(gameDir.resolve("logs"));
        PrintStream terminal = System.out;
        PrintStream log = new PrintStream(new FileOutputStream(gameDir.resolve("logs").resolve("latest.log").toFile()), true, StandardCharsets.UTF_8);
        ChatComponent.out = terminal;
        System.setOut(log);
        System.setErr(log);
        int status = 0;
        try {
            Launcher game = start(gameDir, playerName, true);
            game.awaitQuiet(Duration.ofSeconds(2), Duration.ofSeconds(20));
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            boolean stopped = false;
            for (String line; (line = in.readLine()) != null; ) {
                if (line.isBlank()) continue;
                if (line.trim().equals("/stop")) {
                    stopped = true;
                    break;
                }
                game.type(line.trim());
                game.awaitQuiet(Duration.ofMillis(1500), Duration.ofSeconds(20));
            }
            if (!stopped) game.awaitQuiet(Duration.ofSeconds(5), Duration.ofSeconds(120));
            game.stop();
        } catch (Throwable t) {
            t.printStackTrace();
            terminal.println("The game stopped with an error: " + t + " (see logs/latest.log)");
            status = 1;
        }
        System.exit(status);
    }

    private static void configureLogging() {
        ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
        builder.add(builder.newAppender("Console", "CONSOLE").addAttribute("target", ConsoleAppender.Target.SYSTEM_OUT)
                .add(builder.newLayout("PatternLayout").addAttribute("pattern", "[%d{HH:mm:ss}] [%t/%level] [%logger{1}]: %msg%n")));
        builder.add(builder.newRootLogger(Level.INFO).add(builder.newAppenderRef("Console")));
        Configurator.reconfigure(builder.build());
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> paths = Files.walk(dir)) {
            for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) Files.delete(path);
        }
    }
}
