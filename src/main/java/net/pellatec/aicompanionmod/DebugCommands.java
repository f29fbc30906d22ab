/*
 * Registers the mod's debug chat commands with Forge and carries them out. Each command is a root
 * literal built by its own private method and run by a matching execute method that returns 1 on
 * success and 0 when no player or companion is available. Some commands change server state: they
 * discard companion entities, edit the current companion's action queue or clear its history.
 * Others post messages to the local client chat through Minecraft.getInstance() and mc.execute.
 * Commands that need a companion get it through currentOrFailure, and reloadCompanions chains
 * deletion, a world data reload and a respawn chosen by the configured companion mode.
 */
package net.pellatec.aicompanionmod;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.pellatec.aicompanionmod.entity.custom.CompanionEntity;
import net.pellatec.aicompanionmod.entity.custom.action.actions.AttackMobAction;
import net.pellatec.aicompanionmod.entity.custom.action.actions.BuildStructureAction;
import net.pellatec.aicompanionmod.entity.custom.action.actions.MineBlockAction;
import net.pellatec.aicompanionmod.entity.custom.action.actions.PathBlockAction;
import net.pellatec.aicompanionmod.entity.custom.action.actions.WaitAction;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "aicompanionmod")
public class DebugCommands {
    /**
     * Forge calls this when commands are registered. Every root literal below is distinct, so the
     * order of registration has no effect.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(registerDeleteCompanionsCommand());

        event.getDispatcher().register(registerReloadCompanionsCommand());

        event.getDispatcher().register(registerReloadAPICommand());

        event.getDispatcher().register(registerChangeCompanionTextureCommand());

        event.getDispatcher().register(registerOpenWorldCompanionConfigCommand());

        event.getDispatcher().register(registerResetAPIConfigCommand());

        event.getDispatcher().register(registerForceCompanionCommand());

        event.getDispatcher().register(registerClearCompanionHistory());

        event.getDispatcher().register(registerGetCompanionActionCommand());
    }

    private static LiteralArgumentBuilder<CommandSourceStack> registerForceCompanionCommand() {
        // The greedy string takes the rest of the line as one argument, so "/setCompanionAction
        // mine block minecraft:stone" gives the message "mine block minecraft:stone".
        return Commands.literal("setCompanionAction").then(
                Commands.argument("message", StringArgumentType.greedyString())
                        .executes(ctx -> executeForceCompanionAction(ctx))
        );
    }

    private static LiteralArgumentBuilder<CommandSourceStack> registerGetCompanionActionCommand() {
        // This and the builders below take no arguments and run on the bare literal.
        return Commands.literal("getCompanionAction")
                .executes(ctx -> executeDisplayCompanionActionQueue(ctx));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> registerClearCompanionHistory() {
        return Commands.literal("clearCompanionHistory")
                .executes(ctx -> executeClearCompanionHistory(ctx));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> registerDeleteCompanionsCommand() {
        return Commands.literal("deleteCompanions")
                .executes(ctx -> executeDeleteCompanions(ctx));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> registerReloadCompanionsCommand() {
        return Commands.literal("reloadCompanions")
                .executes(ctx -> executeReloadCompanions(ctx));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> registerChangeCompanionTextureCommand() {
        return Commands.literal("changeCompanionTexture")
                .executes(ctx -> executeChangeCompanionTexture(ctx));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> registerOpenWorldCompanionConfigCommand() {
        return Commands.literal("customiseCompanionConfig")
                .executes(ctx -> executeOpenWorldCompanionConfig(ctx));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> registerReloadAPICommand() {
        return Commands.literal("reloadAPI")
                .executes(ctx -> executeReloadAPI(ctx));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> registerResetAPIConfigCommand() {
        return Commands.literal("resetAPIConfig")
                .executes(ctx -> executeResetAPIConfig(ctx));
    }

    /**
     * Uses the global server from ServerLifecycleHooks rather than the context, so it also works
     * when called directly from executeReloadCompanions. It covers every loaded level.
     */
    private static int executeDeleteCompanions(CommandContext<CommandSourceStack> context) {
        for (ServerLevel level : ServerLifecycleHooks.getCurrentServer().getAllLevels()) {
            // A copy, since removing an entity changes the level's own collection
            List<Entity> entities = new ArrayList<>();
            level.getEntities().getAll().forEach(entities::add);
            for (Entity entity : entities) {
                // The instanceof test also matches any subclass of CompanionEntity.
                if (entity instanceof CompanionEntity) {
                    entity.remove(Entity.RemovalReason.DISCARDED);
                }
            }
        }
        // Returns 1 even when no companion was found.
        return 1; // Success
    }

    private static int executeReloadCompanions(CommandContext<CommandSourceStack> context) {
        ServerPlayer player;
        try {
            // A source that is not a player, such as the console, makes this throw, and the
            // command returns 0 without a message.
            player = context.getSource().getPlayerOrException();
        } catch (CommandSyntaxException e) {
            return 0;
        }

        // The steps run in a fixed order: old companions are discarded, world data is reloaded,
        // and only then is a new companion spawned for the player.
        executeDeleteCompanions(context);

        WorldDataManager.reload();

        // The mode is compared without case. Any value other than in_game or spectator spawns
        // nothing, but the command still returns 1.
        if (ModConfig.getCompanionMode().equalsIgnoreCase("in_game")){
            CompanionSpawner.SpawnCompanions(player);

            Minecraft mc = Minecraft.getInstance();
            // mc.execute queues the chat update on the client's own thread instead of touching the
            // GUI from the command thread.
            mc.execute(() -> {
                mc.gui.getChat().addMessage(Component.literal("Companion Spawned").withStyle(ChatFormatting.GREEN));
            });
        } else if (ModConfig.getCompanionMode().equalsIgnoreCase("spectator")) {

            CompanionSpawner.SpawnSpectatorCompanion(player);

        }

        return 1; // Success
    }

    private static int executeReloadAPI(CommandContext<CommandSourceStack> context) {
        // Returns 1 whatever the verification finds.
        APISetupManager.VerifyAPIs();
        return 1;
    }

    private static int executeChangeCompanionTexture(CommandContext<CommandSourceStack> context) {
        Minecraft mc = Minecraft.getInstance();
        // This is the same folder that ModConfig.getTextureFolder resolves and that loadConfig
        // creates.
        Path configTextureDir = FMLPaths.CONFIGDIR.get().resolve("aicompanionmod/textures");

        // Create the message with the clickable link
        MutableComponent openTextureFolderMessage = Component.literal("Click ")
                .append(Component.literal("§a[here]")
                        .withStyle(style -> style.withClickEvent(
                                        new ClickEvent.OpenFile(configTextureDir))
                                .withHoverEvent(new HoverEvent.ShowText(
                                        Component.literal("Open Texture Folder")
                                )))
                )
                .append(Component.literal(" to open texture folder."));

        // Send the message to the player's chat
        mc.execute(() -> {
            mc.gui.getChat().addMessage(openTextureFolderMessage);
        });

        return 1; // Success
    }

    private static int executeOpenWorldCompanionConfig(CommandContext<CommandSourceStack> context) {
        Minecraft mc = Minecraft.getInstance();
        // The folder sits inside the current world's save directory, so each world has its own
        // companion config.
        Path worldConfigDir = context.getSource().getServer().getWorldPath(LevelResource.ROOT).resolve("aicompanionmod");

        // Create the message with the clickable link
        MutableComponent openTextureFolderMessage = Component.literal("Click ")
                .append(Component.literal("§a[here]")
                        .withStyle(style -> style.withClickEvent(
                                        new ClickEvent.OpenFile(worldConfigDir))
                                .withHoverEvent(new HoverEvent.ShowText(
                                        Component.literal("Open Companion Config Folder for this World")
                                )))
                )
                .append(Component.literal(" to open the companion config folder for this world."));

        // Send the message to the player's chat
        mc.execute(() -> {
            mc.gui.getChat().addMessage(openTextureFolderMessage);
        });

        return 1; // Success
    }

    private static int executeResetAPIConfig(CommandContext<CommandSourceStack> context) {
        // This replaces the whole mod.properties with the bundled defaults and reloads it. The
        // message asks for a world reload before reconfiguring.
        ModConfig.resetAPIConfig();

        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> {
            mc.gui.getChat().addMessage(Component.literal("Config Reset. Reload World to reconfigure Config.").withStyle(ChatFormatting.YELLOW));
        });

        return 1;
    }

    private static int executeForceCompanionAction(CommandContext<CommandSourceStack> context) {
        // action keeps the raw text, while parts is trimmed, lowercased and split on runs of
        // whitespace. For example, "Mine  Block Stone" gives ["mine", "block", "stone"].
        String action = StringArgumentType.getString(context, "message");

        String[] parts = action.trim().toLowerCase().split("\\s+");

        CompanionEntity companion = currentOrFailure(context);
        if (companion == null) return 0;
        // "wait" and "next" must match the whole text, ignoring case. The startsWith checks below
        // use the raw text and are case-sensitive. Text that matches no branch does nothing and
        // still returns 1.
        if (action.equalsIgnoreCase("wait")){
            companion.getActionQueue().enqueue(new WaitAction());
        } else if (action.equalsIgnoreCase("next")) {
            // Marks whatever the companion is doing now as successfully finished, so its queue can
            // move on.
            companion.getCurrentAction().completeActionSuccess();
        } else if (action.startsWith("path to block")) {
            // The last word is taken as the block id, so "path to block minecraft:oak_log" gives
            // "minecraft:oak_log".
            String blockName = parts[parts.length - 1];

            // ResourceLocation.parse puts a bare name such as "stone" in the minecraft namespace.
            Block targetBlock = ForgeRegistries.BLOCKS.getValue(ResourceLocation.parse(blockName));
            companion.getActionQueue().enqueue(new PathBlockAction(targetBlock));
        } else if (action.startsWith("mine block")) {
            String blockName = parts[parts.length - 1];

            Block targetBlock = ForgeRegistries.BLOCKS.getValue(ResourceLocation.parse(blockName));
            companion.getActionQueue().enqueue(new MineBlockAction(targetBlock));
        } else if (action.startsWith("build structure")) {
            String structureID = parts[parts.length - 1];
            companion.getActionQueue().enqueue(new BuildStructureAction(structureID));
        } else if (action.startsWith("kill")) {
            String mob = parts[parts.length - 1];

            // The namespace is always minecraft, so "kill zombie" looks up minecraft:zombie. get()
            // throws when the name is not a registered entity type.
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("minecraft", mob);
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(id).get();
            // The cast is unchecked, and the registry lookup does not guarantee a living entity
            // type.
            companion.getActionQueue().enqueue(new AttackMobAction((EntityType<? extends LivingEntity>) type));
        } else if (action.startsWith("say")){
            // replace removes every occurrence of "say ", so "say hello" sends "hello".
            SendMessage(companion, action.replace("say ", ""));
        }

        return 1; // Success
    }

    /**
     * An empty message returns early, with no chat and no speech. Otherwise the text is broadcast
     * as chat when the companion has a server, and it is spoken when TTS is enabled, whether or
     * not a server was found.
     */
    private static void SendMessage(CompanionEntity companion, String message){

        if (message.equals("")){
            return;
        }

        // Get Minecraft Server
        MinecraftServer server = companion.getServer();

        if (server != null) {
            // Send message to every player on the server
            server.execute(() -> {
                for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                    player.sendSystemMessage(Component.literal(String.format("<%s> %s", companion.getCompanionName(), message)));
                }
            });
        }

        if (ModConfig.getTTSEnabled()) {
            // The speech uses the companion's own streamer and voiceID.
            AiCompanionMod.ttsProvider.streamTextToSpeech(message, companion.streamer, companion.voiceID);
        }
    }

    private static int executeDisplayCompanionActionQueue(CommandContext<CommandSourceStack> context) {
        CompanionEntity companion = currentOrFailure(context);
        if (companion == null) return 0;
        MinecraftServer server = context.getSource().getServer();

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // The queue's toString is sent to every online player, not only to the one who ran the
            // command.
            player.sendSystemMessage(Component.literal(companion.getActionQueue().toString()));
        }

        return 1; // Success
    }

    private static int executeClearCompanionHistory(CommandContext<CommandSourceStack> context) {
        CompanionEntity companion = currentOrFailure(context);
        if (companion == null) return 0;
        // Clears only the companion's historyAI. The entity and its action queue are left
        // unchanged.
        companion.responseController.historyAI.clear();
        return 1; // Success
    }

    /**
     * The current companion, or null after telling the source that none is loaded (spectator
     * mode, or companions deleted or unloaded).
     */
    private static CompanionEntity currentOrFailure(CommandContext<CommandSourceStack> context) {
        CompanionEntity companion = CompanionResolver.getCurrent();
        if (companion == null) context.getSource().sendFailure(Component.literal("No companion is loaded."));
        return companion;
    }
}
