/*
 * Listens on the Forge event bus and turns player activity into short text events for EventSender:
 * a verb such as "broke" or "said", a detail string and a number. On login it either starts API
 * setup or spawns or re-links companions through CompanionSpawner and CompanionRegistry. On logout
 * it clears the spectator and tells companions. A server tick handler stops the night from being
 * skipped while nearby companions are awake. A sound handler passes a few sounds to the current
 * companion, and a one-slot queue lets other code post a chat line that the client tick shows.
 */
package net.pellatec.aicompanionmod;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.pellatec.aicompanionmod.entity.custom.CompanionEntity;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.JukeboxPlayable;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BrewingStandBlock;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EnchantingTableBlock;
import net.minecraft.world.level.block.EndPortalFrameBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AdvancementEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "aicompanionmod")
public class CommonEvents {

    /**
     * Matched by substring against the full sound id, so "minecraft:ambient.cave" matches
     * "ambient.cave".
     */
    private static final Set<String> SIGNIFICANT_SOUNDS = Set.of(
            "entity.warden.ambient",
            "entity.warden.angry",
            "entity.ender_dragon.growl",
            "ambient.cave"
    );

    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {

        // Starts the version check only while the flag is unset, so later logins skip it once the
        // check has set it.
        if(!VersionChecker.versionChecked){
            VersionChecker.checkModVersionAsync();
        }

        // Until setup is complete the handler stops here: no companion is spawned and no "logged
        // in" event is sent.
        if(!ModConfig.getSetupComplete()){
            APISetupManager.BeginSetup();
            return;
        }
        if(event.getEntity() instanceof ServerPlayer player) {
            // This fails if "companions_loaded" is absent or not a Boolean, so the key must be
            // written before the first join.
            boolean companionsLoaded = WorldDataManager.config.get("companions_loaded");
            // In "in_game" mode the first join spawns companions, which sets "companions_loaded"
            // to true; later joins instead look up the stored companion and re-attach it to the
            // new player entity.
            if (ModConfig.getCompanionMode().equals("in_game")){
                if(!companionsLoaded)
                {
                    if(ModConfig.getCompanionMode().equals("in_game"))
                    {
                        CompanionSpawner.SpawnCompanions(player);
                    }
                }
                else {
                    // The running server, integrated or dedicated
                    MinecraftServer server = ServerLifecycleHooks.getCurrentServer();

                    // Null when nothing has been registered in this run, for example before any
                    // companion was spawned or set, and then no re-link happens.
                    UUID id = CompanionRegistry.getCurrentCompanionId();

                    if (id != null) {
                        // The companion may be in any dimension, so every level is searched by
                        // UUID; a companion that is not currently loaded is not found.
                        for (ServerLevel level : server.getAllLevels()) {
                            Entity entity = level.getEntity(id);

                            if (entity instanceof CompanionEntity companion) {
                                companion.setPlayer(player);
                                CompanionRegistry.setCurrentCompanion(companion);
                            }
                        }
                    }
                }
            }
            // Runs on every join in spectator mode, so a new spectator replaces the one held in
            // CompanionResolver.
            if (ModConfig.getCompanionMode().equals("spectator")){
                CompanionSpawner.SpawnSpectatorCompanion(player);
            }
            // Subtitles are loaded here, before any onPlaySound lookup can use them for this
            // session.
            SubtitleRegistry.load();
            EventSender.sendPlayerEventToServer("logged in", player, "", 0);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if(event.getEntity() instanceof ServerPlayer player) {
            EventSender.sendPlayerEventToServer("logged out", player, "", 100);

            // Dropping the spectator reference means CompanionSpawner.getCompanionNames no longer
            // has a spectator to read until the next join recreates it.
            CompanionResolver.currentSpectator = null;

            // Only entities in the level the player is leaving are scanned, so companions in other
            // dimensions are not told about the logout.
            for (Entity entity : player.level().getAllEntities()) {

                if (!(entity instanceof CompanionEntity companion)) continue;

                System.out.println("Player logged out - cleaning up companion");
                companion.onPlayerLogout();
            }
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {

        if(event.getPlayer() instanceof ServerPlayer player) {
            String blockName = event.getState().getBlock().getName().getString();
            ItemStack tool = player.getMainHandItem();
            // An empty main hand is reported as "Hand", giving details such as "Stone with Hand".
            String toolName = tool.isEmpty() ? "Hand" : tool.getDisplayName().getString();

            EventSender.sendPlayerEventToServer("broke", player, blockName + " with " + toolName, 1);
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if(event.getEntity() instanceof ServerPlayer player) {
            String blockName = event.getPlacedBlock().getBlock().getName().getString();
            EventSender.sendPlayerEventToServer("placed", player, blockName , 1);
        }
    }

    @SubscribeEvent
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        if(event.getEntity() instanceof ServerPlayer player) {
            ItemStack craftedItem = event.getCrafting();
            String itemName = craftedItem.getHoverName().getString();
            // The counted form passes the stack size separately, so crafting 4 planks sends "Oak
            // Planks" with count 4.
            EventSender.sendCountedPlayerEventToServer("crafted", player, itemName, craftedItem.getCount(), 1);
        }
    }

    @SubscribeEvent
    public static void onPlayerHurt(LivingHurtEvent event) {
        if(event.getEntity() instanceof ServerPlayer player) {
            // Damage whose source entity is a companion is not reported.
            if(event.getSource().getEntity() instanceof CompanionEntity)
            {
                return;
            }
            String damageSource;
            if (event.getSource().getEntity() != null) {
                damageSource = event.getSource().getEntity().getName().getString();
            } else {
                damageSource = event.getSource().getMsgId();
            }

            float damageAmount = event.getAmount();
            // The float prints in its default form, so 3 damage from a zombie gives "3.0 damage
            // from Zombie"; with no source entity, the damage type id such as "fall" is used.
            String message = String.format("%s damage from %s", damageAmount, damageSource);
            EventSender.sendPlayerEventToServer("took", player, message, 1);
        }
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if(event.getEntity() instanceof ServerPlayer player) {
            String cause;
            // Same naming rule as onPlayerHurt: the killer's name if there is a source entity,
            // otherwise the damage type id.
            if (event.getSource().getEntity() != null) {
                cause = event.getSource().getEntity().getName().getString();
            } else {
                cause = event.getSource().getMsgId();
            }

            System.out.println(cause);
            EventSender.sendPlayerEventToServer("died to", player, cause, 100);
        }
    }

    @SubscribeEvent
    public static void onAdvancement(AdvancementEvent.AdvancementEarnEvent event)
    {
        Advancement advancement = event.getAdvancement().value();
        if(event.getEntity() instanceof ServerPlayer player) {
            // Advancements without display data, and those that do not both show a toast and
            // announce in chat, are dropped, so only advancements that show both a toast and a
            // chat message are sent.
            if(advancement.display().isEmpty())
            {
                return;
            }
            else if(!advancement.display().get().shouldShowToast() || !advancement.display().get().shouldAnnounceChat())
            {
                return;
            }
            String advancementTitle = advancement.display().get().getTitle().getString();

            System.out.println(advancementTitle);

            EventSender.sendPlayerEventToServer("got advancement", player, advancementTitle, 100);
        }
    }


    @SubscribeEvent
    public static void onPlayerChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        String message = event.getRawText();
        // Sends the raw chat text as typed, not the formatted chat line.
        EventSender.sendPlayerEventToServer("said", player, message, 100);
    }


    @SubscribeEvent
    public static void onEntityKilledByPlayer(LivingDeathEvent event) {
        // Shares LivingDeathEvent with onPlayerDeath; when one player kills another, both handlers
        // send an event.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Killing a companion is not reported as a kill.
        if(event.getEntity() instanceof CompanionEntity)
        {
            return;
        }
        String killedEntity = event.getEntity().getName().getString();
        System.out.println(player.getName().getString() + " killed " + killedEntity);
        EventSender.sendPlayerEventToServer("killed", player, killedEntity, 2);
    }

    @SubscribeEvent
    public static void onPlayerInteract(PlayerInteractEvent.RightClickBlock event) {
        if(event.getEntity() instanceof ServerPlayer player) {
            BlockPos pos = event.getPos();
            Block block = event.getLevel().getBlockState(pos).getBlock();

            // Only these block types produce a generic "interacted with" event; jukeboxes and
            // chests are handled by the checks below.
            boolean valid = block instanceof LeverBlock
                    || block instanceof DoorBlock
                    || block instanceof TrapDoorBlock
                    || block instanceof FenceGateBlock
                    || block instanceof NoteBlock
                    || block instanceof BrewingStandBlock
                    || block instanceof BellBlock
                    || block instanceof EnchantingTableBlock
                    || block instanceof ButtonBlock;

            if(valid)
            {
                EventSender.sendPlayerEventToServer("interacted with", player, block.getName().getString(), 1);
            }

            // A song is reported only when the jukebox is empty and the main hand holds a playable
            // item, so clicking a jukebox that already holds a disc sends nothing.
            if (block instanceof JukeboxBlock) {
                JukeboxBlockEntity jukeboxBlockEntity = (JukeboxBlockEntity)player.level().getBlockEntity(pos);
                if (!jukeboxBlockEntity.isEmpty()) {
                    return;
                }
                ItemStack item = player.getMainHandItem();
                if (item.has(DataComponents.JUKEBOX_PLAYABLE)) {

                    String fullString = item.get(DataComponents.JUKEBOX_PLAYABLE).song().toString();
                    // Keeps the text after the last colon and drops the final three characters of
                    // the song reference's string form.
                    String songName = fullString.substring(fullString.lastIndexOf(":") + 1, fullString.length() - 3);

                    EventSender.sendPlayerEventToServer("played song", player, songName, 100);
                }

            }

            if (block instanceof ChestBlock) {
                ChestBlockEntity chestEntity = (ChestBlockEntity)player.level().getBlockEntity(pos);
                // ChestBlock.getContainer combines double chests into one container; a null result
                // is reported as a blocked chest instead of being listed.
                Container chestContainer = ChestBlock.getContainer(
                        (ChestBlock)block,
                        chestEntity.getBlockState(),
                        chestEntity.getLevel(),
                        chestEntity.getBlockPos(),
                        false
                );

                // Right-clicking a chest with nothing in it still sends an "Opened Chest" event,
                // with "containing nothing".
                if (chestContainer == null) {
                    EventSender.sendPlayerEventToServer("interacted with", player, "blocked chest", 5);
                } else {
                    String contents = formatChestContents(chestContainer);
                    EventSender.sendPlayerEventToServer("Opened Chest", player, "containing " + contents, 5);
                }
            }
        }
    }

    /**
     * Totals item counts by display name across all slots and joins them as "count name" pairs,
     * giving "nothing" for a null or empty container.
     */
    private static String formatChestContents(Container container) {
        if (container == null) return "nothing";

        Map<String, Integer> counts = new HashMap<>();
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (!stack.isEmpty()) {
                String name = stack.getHoverName().getString();
                // Stacks with the same name are summed: 64 and 10 Cobblestone in two slots give
                // "74 Cobblestone".
                counts.put(name, counts.getOrDefault(name, 0) + stack.getCount());
            }
        }

        if (counts.isEmpty()) return "nothing";

        // HashMap iteration order is not defined, so the order of pairs such as "74 Cobblestone, 3
        // Torch" can vary.
        return counts.entrySet().stream()
                .map(e -> e.getValue() + " " + e.getKey())
                .collect(Collectors.joining(", "));
    }

    @SubscribeEvent
    public static void onItemPickup(PlayerEvent.ItemPickupEvent event) {
        if(event.getEntity() instanceof ServerPlayer player) {
            ItemStack itemStack = event.getStack();

            String itemName = itemStack.getDisplayName().getString();

            // getDisplayName wraps the name in square brackets, so "[Diamond]" becomes "Diamond".
            itemName = itemName.replaceAll("\\[|\\]", "");

            EventSender.sendCountedPlayerEventToServer("picked up", player, itemName, itemStack.getCount(), 1);
        }
    }

    @SubscribeEvent
    public static void onItemUseFinish(LivingEntityUseItemEvent.Finish event) {
        if(event.getEntity() instanceof ServerPlayer player) {
            ItemStack usedItem = event.getItem();

            String usedItemName = usedItem.getDisplayName().getString();

            usedItemName = usedItemName.replaceAll("\\[|\\]", "");

            // Items with a food component are reported as "ate" and everything else as "used".
            if (usedItem.has(DataComponents.FOOD)) {
                EventSender.sendPlayerEventToServer("ate", player, usedItemName, 5);
            } else {
                EventSender.sendPlayerEventToServer("used", player, usedItemName, 5);
            }
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if(event.getEntity() instanceof ServerPlayer player) {
            BlockPos pos = event.getPos();
            Block block = event.getLevel().getBlockState(pos).getBlock();
            ItemStack heldItem = event.getItemStack();

            // Also fires on RightClickBlock beside onPlayerInteract; only clicks on an End Portal
            // Frame without an Ender Eye in hand are reported.
            if (block instanceof EndPortalFrameBlock) {
                if (heldItem.getItem() != Items.ENDER_EYE) {
                    EventSender.sendPlayerEventToServer("interacted with", player, "End Portal Frame Without an Ender Eye", 1);
                }
            }
        }
    }



    @SubscribeEvent
    public static void onPlayerAttack(AttackEntityEvent event) {
        if(event.getEntity() instanceof ServerPlayer player) {
            Entity target = event.getTarget();

            // Hitting a companion is not reported.
            if(event.getTarget() instanceof CompanionEntity)
            {
                return;
            }
            EventSender.sendPlayerEventToServer("hit", player, target.getName().getString(), 1);
        }
    }

    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        SoundInstance soundInstance = event.getSound();
        if (soundInstance == null) return;

        ResourceLocation soundLoc = soundInstance.getLocation();
        if (soundLoc == null) return;

        String soundId = soundLoc.toString();

        // Any sound whose id contains one of the listed fragments counts; all others are ignored
        // before the subtitle lookup.
        boolean isSignificant = SIGNIFICANT_SOUNDS.stream().anyMatch(soundId::contains);
        if (!isSignificant) return;

        // The subtitle text, not the raw id, goes to the companion; getCurrent returns null when
        // no companion resolves.
        String subtitle = SubtitleRegistry.getSubtitle(soundId);
        EventSender.sendCompanionSelfEvent(CompanionResolver.getCurrent(), "You hear", subtitle, 100);
    }

    @SubscribeEvent
    public static void onPlayerSleep(PlayerSleepInBedEvent event) {
        if(event.getEntity() instanceof ServerPlayer player) {
            EventSender.sendPlayerEventToServer("Player slept in bed", player, "", 100);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {

        MinecraftServer server = event.getServer();

        if (server == null) return;

        ServerLevel level = server.overworld();

        // Get a list of players online
        List<ServerPlayer> players = level.getServer().getPlayerList().getPlayers();
        // With no players online there is nothing to check, and the game rule is left unchanged.
        if (players.isEmpty()) return;

        // Only the first player in the list is checked.
        Player player = players.get(0); // our single player

        if (!player.isSleeping()) return; // player not asleep, do nothing

        // Check if companion is nearby and sleeping
        boolean allCompanionsSleeping = player.level()
                .getEntitiesOfClass(CompanionEntity.class,
                        player.getBoundingBox().inflate(20.0))
                .stream()
                .allMatch(CompanionEntity::isSleeping);

        // Set sleepingPercentage in GameRules
        GameRules gameRules = level.getGameRules();
        // allMatch is true for an empty list, so with no companion within 20 blocks the rule is
        // set to 100; with any awake companion nearby it is set to 101.
        if(!allCompanionsSleeping)
        {
            // A 101% sleeping requirement can never be met, so the night cannot be skipped until
            // nearby companions sleep.
            gameRules.getRule(GameRules.RULE_PLAYERS_SLEEPING_PERCENTAGE).set(101, server);
        }
        else{
            gameRules.getRule(GameRules.RULE_PLAYERS_SLEEPING_PERCENTAGE).set(100, server);
        }
    }

    /**
     * A single slot: calling queueMessage twice before a client tick keeps only the second
     * message.
     */
    private static Component pendingMessage = null;

    public static void queueMessage(Component msg) {
        pendingMessage = msg; // call this from logic to send a message
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The message waits until a local player exists, then is added to the chat once and
        // cleared so it is not shown again.
        if (pendingMessage != null && Minecraft.getInstance().player != null) {
            Minecraft.getInstance().gui.getChat().addMessage(pendingMessage);
            pendingMessage = null;
        }
    }

    @SubscribeEvent
    public static void onDimensionChange(EntityTravelToDimensionEvent event)
    {
        if(event.getEntity() instanceof ServerPlayer player) {
            // Sends only the path of the dimension key, for example "the_nether" for
            // "minecraft:the_nether".
            EventSender.sendPlayerEventToServer("traveled to dimension", player, event.getDimension().location().getPath(), 100);
        }
    }
}
