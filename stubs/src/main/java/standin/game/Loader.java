// Stand-in for the game (Forge's mod loader): only what the mod needs.
package standin.game;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import com.mojang.logging.LogUtils;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.IModBusEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.RegisterEvent;

import org.slf4j.Logger;

/**
 * Loads the mod as Forge does. The mod is found by its META-INF/mods.toml on the classpath; among
 * its compiled classes (loaded without initialising them) the @Mod class is constructed with an
 * FMLJavaModLoadingContext and every @Mod.EventBusSubscriber's static @SubscribeEvent methods are
 * subscribed: lifecycle and registration events on the mod's bus group, game events on the Forge
 * bus. Then the registration, attribute, key-mapping, overlay and setup events are posted. Runs on
 * the render thread.
 */
public final class Loader {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String MOD_ANNOTATION = "Lnet/minecraftforge/fml/common/Mod";
    public static final BusGroup MOD_BUS = new BusGroup("mod");
    private static final List<FMLJavaModLoadingContext> CONTEXTS = new ArrayList<>();

    public static void load() throws Exception {
        List<Class<?>> mods = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        for (URL modsToml : Collections.list(Loader.class.getClassLoader().getResources("META-INF/mods.toml"))) {
            Path root = Path.of(modsToml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                    // Candidates are picked by searching each class file's raw bytes for the @Mod
                    // descriptor text, whereas Forge reads class files with an ASM scan; any class
                    // whose bytes contain that text is loaded (uninitialised), and only then are
                    // its annotations checked.
                    if (!new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains(MOD_ANNOTATION)) continue;
                    String name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                    Class<?> type = Class.forName(name, false, Loader.class.getClassLoader());
                    if (type.isAnnotationPresent(Mod.class)) mods.add(type);
                    if (type.isAnnotationPresent(Mod.EventBusSubscriber.class)) subscribers.add(type);
                }
            }
        }
        if (mods.isEmpty()) throw new IllegalStateException("No @Mod class found next to a META-INF/mods.toml");

        for (Class<?> mod : mods) {
            String modId = mod.getAnnotation(Mod.class).value();
            LOGGER.info("Loading mod {} ({})", modId, mod.getName());
            Language.loadNamespace(modId);
            FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(MOD_BUS);
            CONTEXTS.add(context);
            try {
                mod.getConstructor(FMLJavaModLoadingContext.class).newInstance(context);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Mod " + modId + " failed to construct", e.getCause());
            }
        }
        for (Class<?> subscriber : subscribers) subscribe(subscriber);

        for (Registry<?> registry : BuiltInRegistries.REGISTRIES.values()) MOD_BUS.post(new RegisterEvent(registry.key()));
        MOD_BUS.post(new EntityAttributeCreationEvent());
        MOD_BUS.post(new RegisterKeyMappingsEvent());
        MOD_BUS.post(new AddGuiOverlayLayersEvent(Minecraft.getInstance().gui.getLayers()));
        // Forge dispatches common and client setup in parallel on worker threads; here both are
        // posted one after the other on the calling thread, and enqueued work runs right after the
        // client setup post.
        MOD_BUS.post(new FMLCommonSetupEvent());
        MOD_BUS.post(new FMLClientSetupEvent()).runEnqueuedWork();
    }

    private static void subscribe(Class<?> type) {
        Mod.EventBusSubscriber annotation = type.getAnnotation(Mod.EventBusSubscriber.class);
        if (!Arrays.asList(annotation.value()).contains(FMLEnvironment.dist)) return;
        for (Method method : type.getDeclaredMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class)) continue;
            if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1) {
                throw new IllegalStateException("@SubscribeEvent method " + method + " must be static with one parameter");
            }
            Class<?> eventType = method.getParameterTypes()[0];
            BusGroup bus = IModBusEvent.class.isAssignableFrom(eventType) ? MOD_BUS : MinecraftForge.EVENT_BUS;
            method.setAccessible(true);
            bus.addListener(eventType, event -> invoke(method, event));
        }
    }

    private static void invoke(Method method, Object event) {
        try {
            method.invoke(null, event);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException runtime) throw runtime;
            if (e.getCause() instanceof Error error) throw error;
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The mod's config screen, as the mods list opens it; null when the mod registers none.
     */
    public static Screen configScreen(Screen parent) {
        // Forge's mods list asks each mod for its own config screen factory; this returns the
        // first factory found across all loaded mods' contexts.
        for (FMLJavaModLoadingContext context : CONTEXTS) {
            ConfigScreenHandler.ConfigScreenFactory factory = context.getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class);
            if (factory != null) return factory.screenFunction().apply(Minecraft.getInstance(), parent);
        }
        return null;
    }
}
