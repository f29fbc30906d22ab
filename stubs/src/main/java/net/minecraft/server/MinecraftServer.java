// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import com.mojang.logging.LogUtils;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

/**
 * The integrated server of one world, saved in its folder. It ticks 20 times a second on the
 * "Server thread": queued tasks, ServerTickEvent.Pre, the levels and their entities, the night
 * skip, ServerTickEvent.Post. Its mobs are written to entities.dat when it stops and read back
 * when it starts.
 */
public class MinecraftServer implements Executor {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final GameRules gameRules = new GameRules();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile boolean running;
    private Thread thread;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir.toAbsolutePath().normalize();
        for (ResourceKey<Level> dimension : java.util.List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(dimension, new ServerLevel(this, dimension));
        }
    }

    public Collection<ServerLevel> getAllLevels() { return levels.values(); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public GameRules getGameRules() { return gameRules; }
    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.id()).normalize(); }

    @Override
    public void execute(Runnable task) {
        // Every task is queued, even one sent from the server thread itself; the game's server
        // runs a task at once when it is called on its own thread.
        tasks.add(task);
    }

    public <T> CompletableFuture<T> submit(java.util.function.Supplier<T> task) {
        CompletableFuture<T> result = new CompletableFuture<>();
        execute(() -> {
            try {
                result.complete(task.get());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result;
    }

    /**
     * Loads the world's mobs, registers the commands, posts ServerStartingEvent, then ticks.
     */
    public void start() throws Exception {
        Files.createDirectories(worldDir);
        ServerLifecycleHooks.setCurrentServer(this);
        loadEntities();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(this));
        running = true;
        thread = new Thread(this::run, "Server thread");
        thread.setDaemon(true);
        thread.start();
    }

    private void run() {
        while (running) {
            long start = System.nanoTime();
            tick();
            long wait = 50 - (System.nanoTime() - start) / 1_000_000;
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private void tick() {
        for (int n = tasks.size(); n > 0 && running; n--) {
            Runnable task = tasks.poll();
            try {
                task.run();
            } catch (Throwable t) {
                LOGGER.error("Error executing task on Server thread", t);
            }
        }
        if (!running) return;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent.Pre(this));
        for (ServerLevel level : levels.values()) level.tick();
        skipNightIfSleeping();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent.Post(this));
    }

    /**
     * The night passes once enough players have slept 100 ticks: the playersSleepingPercentage
     * rule's share of them, and at least one.
     */
    private void skipNightIfSleeping() {
        int players = playerList.getPlayers().size();
        if (players == 0) return;
        int percentage = gameRules.getRule(GameRules.RULE_PLAYERS_SLEEPING_PERCENTAGE).get();
        long asleep = playerList.getPlayers().stream().filter(p -> p.isSleeping() && p.getSleepTimer() >= 100).count();
        // Sleepers are counted across all dimensions, every level's time is set, and the weather
        // is left alone; the game counts only each level's own players and also clears the weather
        // when the night is skipped.
        if (asleep >= Math.max(1, (int) Math.ceil(players * percentage / 100.0))) {
            for (ServerLevel level : levels.values()) level.setDayTime((level.getDayTime() / 24000 + 1) * 24000);
            playerList.getPlayers().forEach(ServerPlayer::stopSleeping);
        }
    }

    /**
     * Logs a player in at the world spawn (call on the server thread): the client gets its local
     * player, then PlayerLoggedInEvent is posted.
     */
    public ServerPlayer placeNewPlayer(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(this, overworld(), name, uuid);
        player.setPos(ServerPlayer.SPAWN_X, ServerPlayer.SPAWN_Y, ServerPlayer.SPAWN_Z);
        overworld().addFreshEntity(player);
        playerList.getPlayers().add(player);
        Minecraft mc = Minecraft.getInstance();
        if (mc != null) mc.player = new LocalPlayer(mc, player);
        playerList.broadcastSystemMessage(Component.literal(name + " joined the game").withStyle(ChatFormatting.YELLOW));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    private void logout(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.closeContainer();
        player.level().removeEntity(player);
        playerList.getPlayers().remove(player);
        playerList.broadcastSystemMessage(Component.literal(player.getName().getString() + " left the game").withStyle(ChatFormatting.YELLOW));
    }

    /**
     * A player's chat: ServerChatEvent, then "<name> text" to everyone.
     */
    public void handleChat(ServerPlayer player, String message) {
        // The event is posted, but canceling it or changing its message has no effect here;
        // Forge's ServerChatEvent can stop or alter the broadcast in the game.
        MinecraftForge.EVENT_BUS.post(new ServerChatEvent(player, message, Component.literal(message)));
        playerList.broadcastSystemMessage(Component.literal("<" + player.getName().getString() + "> " + message));
    }

    /**
     * Logs everyone out and saves, on the server thread, then stops ticking.
     */
    public void stop() throws Exception {
        CompletableFuture<Void> done = new CompletableFuture<>();
        execute(() -> {
            try {
                playerList.getPlayers().forEach(this::logout);
                saveEntities();
                done.complete(null);
            } catch (Throwable t) {
                done.completeExceptionally(t);
            } finally {
                running = false;
            }
        });
        try {
            done.get();
        } finally {
            thread.join(10_000);
            ServerLifecycleHooks.setCurrentServer(null);
        }
    }

    private Path entitiesFile() {
        return worldDir.resolve("entities.dat");
    }

    private void saveEntities() throws Exception {
        ListTag list = new ListTag();
        for (ServerLevel level : levels.values()) {
            for (Entity entity : level.getAllEntities()) {
                // Only mobs are kept, in one entities.dat in the world folder, with the
                // overworld's day time; the game stores entities in per-chunk files and also saves
                // item entities and players.
                if (!(entity instanceof Mob) || entity.isRemoved()) continue;
                CompoundTag tag = new CompoundTag();
                entity.save(tag);
                tag.putString("Dimension", level.dimension().location().toString());
                list.add(tag);
            }
        }
        CompoundTag root = new CompoundTag();
        root.put("Entities", list);
        root.putLong("DayTime", overworld().getDayTime());
        NbtIo.writeCompressed(root, entitiesFile());
    }

    private void loadEntities() throws Exception {
        if (!Files.exists(entitiesFile())) return;
        CompoundTag root = NbtIo.readCompressed(entitiesFile(), NbtAccounter.unlimitedHeap());
        for (ServerLevel level : levels.values()) level.setDayTime(root.getLongOr("DayTime", 1000));
        for (Tag tag : root.getListOrEmpty("Entities")) {
            CompoundTag entityTag = (CompoundTag) tag;
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse(entityTag.getStringOr("id", "air"))).orElse(null);
            ServerLevel level = levels.get(ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION,
                    ResourceLocation.parse(entityTag.getStringOr("Dimension", "overworld"))));
            if (type == null || level == null) {
                LOGGER.warn("Skipping saved entity {}", entityTag.getStringOr("id", "?"));
                continue;
            }
            Entity entity = type.create(level, EntitySpawnReason.LOAD);
            entity.load(entityTag);
            level.addFreshEntity(entity);
        }
    }
}
