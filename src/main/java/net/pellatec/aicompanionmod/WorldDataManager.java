/*
 * Keeps one TOML config file per world in <world>/aicompanionmod/companion_config.toml and exposes
 * it through the static config field. On server start the file is created from a bundled template
 * if it is missing, and then loaded. reload and setConfigValue act on that loaded instance and do
 * nothing useful before the first server start.
 */
package net.pellatec.aicompanionmod;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "aicompanionmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class WorldDataManager {

    private static final String FOLDER_NAME = "aicompanionmod";
    private static final String CONFIG_FILE = "companion_config.toml";
    private static final String TEMPLATE_PATH = "/data/default_companion_data.toml";

    /**
     * Null until the first server start. Each later start replaces it with a config for the new
     * world, and callers share this single instance.
     */
    public static CommentedFileConfig config;
    private static File configFile;

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        MinecraftServer server = event.getServer();
        loadOrCreateConfig(server);
    }

    public static void loadOrCreateConfig(MinecraftServer server) {

        Path worldPath = server.getWorldPath(LevelResource.ROOT);
        File worldDir = worldPath.toFile();

        File companionsFolder = new File(worldDir, FOLDER_NAME);
        if (!companionsFolder.exists()) {
            companionsFolder.mkdirs();
        }

        configFile = new File(companionsFolder, CONFIG_FILE);

        // An existing file is loaded as it is, so template changes reach only worlds that do not
        // have the file yet.
        if (configFile.exists()) {
            System.out.println("Existing config file found");

        } else {
            copyTemplateConfig(configFile);
        }

        // The config is bound to the file so that later load and save calls read and write this
        // path.
        config = CommentedFileConfig.builder(configFile).build();
        config.load();

        System.out.println("Loaded AI Companions config from: " + configFile.getAbsolutePath());
    }

    private static void copyTemplateConfig(File destination) {
        // The leading slash resolves the template from the classpath root.
        try (InputStream template = WorldDataManager.class.getResourceAsStream(TEMPLATE_PATH)) {

            if (template == null) {
                System.err.println("Template config not found at: " + TEMPLATE_PATH);
                System.err.println("Creating empty config file");
                // An empty file is created so that the later load finds a file even without a
                // template.
                destination.createNewFile();
                return;
            }

            Files.copy(template, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("Created new AI Companions config from template at: " + destination.getAbsolutePath());

        } catch (IOException e) {
            System.err.println("Failed to copy template config");
            e.printStackTrace();
        }
    }

    /**
     * Re-reads the file from disk into the same instance. Before the first server start, it does
     * nothing.
     */
    public static void reload() {
        if (config != null) {
            config.load();
            System.out.println("Reloaded AI Companions config");
        }
    }

    /**
     * The path is the config's dotted key path. Each call saves the whole file immediately. Before
     * a config is loaded, the value is dropped and only an error is printed.
     */
    public static void setConfigValue(String path, Object value) {
        if (config != null) {
            config.set(path, value);
            config.save();
            System.out.println("Updated config value " + path + " = " + value);
        } else {
            System.err.println("Config not loaded yet!");
        }
    }
}
