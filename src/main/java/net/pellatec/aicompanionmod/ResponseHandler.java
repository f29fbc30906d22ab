/*
 * Turns a reply text into displayed text plus companion actions. parseInput splits angle-bracket
 * tags out of the text. ProcessCommands then checks each tag against the known shapes, hands the
 * arguments to a per-command helper, and returns the leftover text. Each helper schedules its work
 * on the server thread with MinecraftServer.execute, so the companion and its action queue are
 * touched only there. A helper either calls a companion method directly or enqueues an action
 * object that the companion runs in order. analyseScreen instead captures the screen on the client
 * thread and sends the image analysis back to the companion as an event.
 */
package net.pellatec.aicompanionmod;

import com.mojang.logging.LogUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.pellatec.aicompanionmod.entity.custom.CompanionEntity;
import net.pellatec.aicompanionmod.entity.custom.action.actions.AttackMobAction;
import net.pellatec.aicompanionmod.entity.custom.action.actions.BuildStructureAction;
import net.pellatec.aicompanionmod.entity.custom.action.actions.DropItemAction;
import net.pellatec.aicompanionmod.entity.custom.action.actions.MineBlockAction;
import net.pellatec.aicompanionmod.entity.custom.action.actions.PathBlockAction;
import net.pellatec.aicompanionmod.entity.custom.action.actions.ReturnToPlayerAction;
import net.pellatec.aicompanionmod.entity.custom.action.actions.WaitAction;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.slf4j.Logger;

public class ResponseHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * message is the trimmed text outside all tags; commands holds each closed tag, brackets
     * included, in order of appearance.
     */
    record ParsedInput(String message, List<String> commands) {}

    /**
     * Makes one pass with no escaping: '<' opens a tag and '>' closes it. For example, "Hi <jump>
     * there <wait>" gives message "Hi  there", with two spaces because inner whitespace is kept,
     * and commands ["<jump>", "<wait>"]. An unclosed '<' swallows the rest of the input, so those
     * characters appear in neither result. A stray '>' outside a tag is dropped from the message
     * and recorded as the command ">", which no branch in ProcessCommands matches.
     */
    public static ParsedInput parseInput(String input) {
        StringBuilder phrase = new StringBuilder();
        List<String> commands = new ArrayList<>();

        boolean inCommand = false;
        StringBuilder currentCommand = new StringBuilder();

        for (char c : input.toCharArray()) {
            // A second '<' before any '>' discards the partial tag, so "<a <jump>" yields only
            // "<jump>".
            if (c == '<') {
                inCommand = true;
                currentCommand.setLength(0); // Reset if malformed nesting
                currentCommand.append(c);
            } else if (c == '>') {
                currentCommand.append(c);
                inCommand = false;
                commands.add(currentCommand.toString().trim());
            } else if (inCommand) {
                currentCommand.append(c);
            } else {
                phrase.append(c);
            }
        }

        return new ParsedInput(phrase.toString().trim(), commands);
    }

    /**
     * Each tag is tested against the branches in order, and the first match wins. Tags with
     * arguments must start with their prefix and then fully match their regex, or they are only
     * logged. The bare tags near the end need no arguments. Tags that match nothing are ignored
     * without a log line. The helpers only schedule work, so the message is returned before any
     * action has run.
     */
    public static String ProcessCommands(String message, CompanionEntity companion) {
        ParsedInput input = parseInput(message);

        for (String command : input.commands) {
            // The item group stops at whitespace. So "<drop_item item=minecraft:stone count=5>"
            // gives item "minecraft:stone" and count 5. Reordered attributes or extra spaces fail
            // the full match.
            if (command.startsWith("<drop_item") && command.endsWith(">")) {
                // Regex for <drop_item item=some_material count=5>
                String pattern = "^<drop_item item=([^\\s]+) count=(\\d{1,9})>$";
                Pattern itemPattern = Pattern.compile(pattern);
                Matcher itemMatcher = itemPattern.matcher(command);

                if (itemMatcher.matches()) {
                    String item = itemMatcher.group(1);
                    // At most 9 digits are matched, so the count always fits in an int.
                    int count = Integer.parseInt(itemMatcher.group(2));
                    System.out.println("dropping item " + item + " count: " + count);
                    callCompanionDrop(item, count, companion);
                } else {
                    System.out.println("Drop item command didn't fully match regex: " + command);
                }
            } else if (command.startsWith("<place_block") && command.endsWith(">")) {
                // Regex for <place_block item=some_material location=[x,y,z]>
                String pattern = "^<place_block item=([^\\s]+) location=(\\[.*\\])>$";
                Pattern itemPattern = Pattern.compile(pattern);
                Matcher itemMatcher = itemPattern.matcher(command);

                if (itemMatcher.matches()) {
                    String item = itemMatcher.group(1);
                    String location = itemMatcher.group(2);
                    System.out.println("Placing block " + item + " at: " + location);
                    callCompanionPlaceBlock(item, location, companion);
                } else {
                    System.out.println("Place block command didn't fully match regex: " + command);
                }
            } else if (command.startsWith("<mine_block") && command.endsWith(">")) {
                // Regex for <mine_block block=stone count=5>
                String pattern = "^<mine_block block=([^\\s]+) count=(\\d{1,9})>$";
                // count=0 passes this regex, and callCompanionMineBlock then queues nothing.
                Pattern itemPattern = Pattern.compile(pattern);
                Matcher itemMatcher = itemPattern.matcher(command);

                if (itemMatcher.matches()) {
                    String block = itemMatcher.group(1);
                    int count = Integer.parseInt(itemMatcher.group(2));
                    System.out.println("Mining " + count + " " + block + " blocks");
                    callCompanionMineBlock(block, count, companion);
                } else {
                    System.out.println("Mine block command didn't fully match regex: " + command);
                }
            } else if (command.startsWith("<path_to_block") && command.endsWith(">")) {
                // Regex for <path_to_block block=stone>
                String pattern = "^<path_to_block block=([^\\s]+)>$";
                Pattern itemPattern = Pattern.compile(pattern);
                Matcher itemMatcher = itemPattern.matcher(command);

                if (itemMatcher.matches()) {
                    String block = itemMatcher.group(1);
                    System.out.println("Pathing to block " + block);
                    callCompanionPathToBlock(block, companion);
                } else {
                    System.out.println("Place block command didn't fully match regex: " + command);
                }
            } else if (command.startsWith("<place_structure") && command.endsWith(">")) {
                // Regex for <place_structure structure=id>
                String pattern = "^<place_structure structure=([^\\s]+)>$";
                Pattern itemPattern = Pattern.compile(pattern);
                Matcher itemMatcher = itemPattern.matcher(command);

                if (itemMatcher.matches()) {
                    String structure = itemMatcher.group(1);
                    System.out.println("Placing structure " + structure);
                    callCompanionPlaceStructure(structure, companion);
                } else {
                    System.out.println("Place structure command didn't fully match regex: " + command);
                }
            } else if (command.startsWith("<drink_potion") && command.endsWith(">")) {
                // Regex for <drink_potion item=name>
                String pattern = "^<drink_potion item=([^>]+)>$"; // Match everything up to the > character
                // Unlike the item pattern in drop_item, this group allows spaces. So
                // "<drink_potion item=Potion of Healing>" passes "Potion of Healing" through.
                Pattern itemPattern = Pattern.compile(pattern);
                Matcher itemMatcher = itemPattern.matcher(command);

                if (itemMatcher.matches()) {
                    String item = itemMatcher.group(1);
                    System.out.println("Drinking Potion " + item);
                    callCompanionDrink(item, companion);
                } else {
                    System.out.println("Place block command didn't fully match regex: " + command);
                }
            } else if (command.startsWith("<teleport ") && command.endsWith(">")) {
                // Regex for <teleport location=[x,y,z]>
                String pattern = "^<teleport location=(\\[.*\\])>$";
                Pattern itemPattern = Pattern.compile(pattern);
                Matcher itemMatcher = itemPattern.matcher(command);

                if (itemMatcher.matches()) {
                    String location = itemMatcher.group(1);
                    System.out.println("Teleporting to " + location);
                    callCompanionTeleport(location, companion);
                } else {
                    System.out.println("Teleport command didn't fully match regex: " + command);
                }
            } else if (command.startsWith("<set_mood ") && command.endsWith(">")) {
                // Regex for <set_mood mood=any word>
                String pattern = "^<set_mood mood=([^>]+)>$"; // Match everything up to the >
                Pattern itemPattern = Pattern.compile(pattern);
                Matcher itemMatcher = itemPattern.matcher(command);

                if (itemMatcher.matches()) {
                    String mood = itemMatcher.group(1);
                    System.out.println("Changing mood to " + mood);
                    callCompanionSetMood(mood, companion);
                } else {
                    System.out.println("Set mood command didn't fully match regex: " + command);
                }
            } else if (command.startsWith("<hitcompanion ") && command.endsWith(">")) {
                // Regex for <hitcompanion name=companion name>
                String pattern = "^<hitcompanion name=([^>]+)>$";
                Pattern itemPattern = Pattern.compile(pattern);
                Matcher itemMatcher = itemPattern.matcher(command);

                if (itemMatcher.matches()) {
                    String name = itemMatcher.group(1);
                    System.out.println("Hitting companion named " + name);
                    callCompanionHitCompanion(companion, name);
                } else {
                    System.out.println("Hit companion command didn't fully match regex: " + command);
                }
            } else if (command.startsWith("<kill_mob ") && command.endsWith(">")) {
                // Regex for <kill_mob mob=mob name>
                String pattern = "^<kill_mob mob=([^>]+)>$";
                // The captured name becomes a path in the minecraft namespace later, so a bare id
                // such as "zombie" is the expected form.
                Pattern itemPattern = Pattern.compile(pattern);
                Matcher itemMatcher = itemPattern.matcher(command);

                if (itemMatcher.matches()) {
                    String mob = itemMatcher.group(1);
                    System.out.println("Searching for mob named " + mob + " to fight.");
                    callCompanionKillMob(companion, mob);
                } else {
                    System.out.println("Kill mob command didn't fully match regex: " + command);
                }
            } else if (command.contains("<vacuum>")) {
                callCompanionPickup(companion);
            } else if (command.contains("<screenshot>")) {
                // This tag runs on the client thread, unlike every other tag, which schedules its
                // work on the server.
                analyseScreen(companion);
            } else if (command.contains("<eat>")) {
                callCompanionEat(companion);
            } else if (command.contains("<jump>")) {
                callCompanionJump(companion);
            } else if (command.contains("<sleep>")) {
                callCompanionSleep(companion);
            } else if (command.contains("<hitplayer>")) {
                callCompanionHitPlayer(companion);
            } else if (command.contains("<teleportplayer>")) {
                callCompanionTeleportPlayer(companion);
            } else if (command.contains("<equiparmour>")) {
                callCompanionEquipArmour(companion);
            } else if (command.contains("<wait>")) {
                callCompanionWait(companion);
            } else if (command.contains("<return_to_player>")) {
                callCompanionReturnToPlayer(companion);
            }
        }

        // The message text with all <command> tags removed
        return input.message;
    }

    /**
     * Every helper below depends on a running server. ServerLifecycleHooks.getCurrentServer
     * returns null when there is none, and the execute call then fails on the calling thread.
     */
    private static void callCompanionSetMood(String mood, CompanionEntity companionEntity) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        server.execute(() -> {
            companionEntity.setMood(mood);
            LOGGER.info("Set Companion mood to " + mood);
        });
    }

    /**
     * The drop is queued behind any actions already waiting, so it runs after them rather than at
     * once.
     */
    private static void callCompanionDrop(String item, int count, CompanionEntity companionEntity) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        server.execute(() -> {
            companionEntity.getActionQueue().enqueue(
                    new DropItemAction(item, count)
            );
            LOGGER.info("Dropped " + count + " of " + item + " from CompanionEntity near player");
        });
    }

    private static void callCompanionDrink(String item, CompanionEntity companionEntity) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        server.execute(() -> {
            companionEntity.drinkPotion(item);
            LOGGER.info("Drinking potion " + item);
        });
    }

    private static void callCompanionPickup(CompanionEntity companionEntity) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        server.execute(() -> {
            companionEntity.enableVacuumMode(1);
            LOGGER.info("Picking Up Items Near Companion");
        });
    }

    /**
     * An id with no registry entry leaves the action queue unchanged and is only logged.
     */
    private static void callCompanionKillMob(CompanionEntity companionEntity, String target) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        server.execute(() -> {
            ResourceLocation entityID = ResourceLocation.fromNamespaceAndPath("minecraft", target);
            Optional<EntityType<?>> entityType = BuiltInRegistries.ENTITY_TYPE.getOptional(entityID);
            if (entityType.isEmpty()) {
                LOGGER.info("Unknown mob {}", target);
                return;
            }
            companionEntity.getActionQueue().enqueue(new AttackMobAction((EntityType<? extends LivingEntity>) entityType.get()));
            LOGGER.info("Hunting mob {}", target);
        });
    }

    private static void callCompanionEat(CompanionEntity companionEntity) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        server.execute(() -> {
            companionEntity.eatFood();
            LOGGER.info("Eating Food Item");
        });
    }

    private static void callCompanionJump(CompanionEntity companionEntity) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        server.execute(() -> {
            companionEntity.Jump();
            LOGGER.info("Jumping");
        });
    }

    private static void callCompanionPlaceBlock(String item, String location, CompanionEntity companionEntity) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        server.execute(() -> {
            companionEntity.PlaceBlock(item, location);
            LOGGER.info("Placing " + item + " at " + location);
        });
    }

    private static void callCompanionPlaceStructure(String structure, CompanionEntity companionEntity) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        server.execute(() -> {
            companionEntity.getActionQueue().enqueue(new BuildStructureAction(structure));
            LOGGER.info("Placing structure with ID " + structure);
        });
    }

    private static void callCompanionPathToBlock(String block, CompanionEntity companionEntity) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        server.execute(() -> {
            // Unlike kill_mob, this parses a full id, so "minecraft:stone" and "stone" both
            // resolve to the same block.
            Block blockunwrapped = ForgeRegistries.BLOCKS.getValue(ResourceLocation.parse(block));
            // An unknown id comes back as air from the defaulted registry
            if (blockunwrapped == Blocks.AIR) {
                LOGGER.info("Unknown block {}", block);
                return;
            }
            companionEntity.getActionQueue().enqueue(new PathBlockAction(blockunwrapped));
            LOGGER.info("Pathing to Block");
        });
    }

    private static void callCompanionMineBlock(String block, int count, CompanionEntity companionEntity) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        server.execute(() -> {
            // Because of the same air check, "minecraft:air" itself is refused as well as unknown
            // ids.
            Block blockunwrapped = ForgeRegistries.BLOCKS.getValue(ResourceLocation.parse(block));
            if (blockunwrapped == Blocks.AIR) {
                LOGGER.info("Unknown block {}", block);
                return;
            }
            // One MineBlockAction is queued per requested block. For example, count=5 queues five
            // actions and count=0 queues none, though the log line below still prints.
            for (int i = 1; i <= count; i++) {
                companionEntity.getActionQueue().enqueue(new MineBlockAction(blockunwrapped));
            }
            LOGGER.info("Mining Block");
        });
    }

    private static void callCompanionWait(CompanionEntity companionEntity) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        server.execute(() -> {
            companionEntity.getActionQueue().enqueue(new WaitAction());
            LOGGER.info("Waiting");
        });
    }

    private static void callCompanionReturnToPlayer(CompanionEntity companionEntity) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        server.execute(() -> {
            companionEntity.getActionQueue().enqueue(new ReturnToPlayerAction());
            LOGGER.info("Returning to Player");
        });
    }

    private static void callCompanionTeleport(String location, CompanionEntity companionEntity) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        server.execute(() -> {
            companionEntity.teleport(location);
            LOGGER.info("Teleporting to " + location);
        });
    }

    private static void callCompanionTeleportPlayer(CompanionEntity companionEntity) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        server.execute(() -> {
            companionEntity.teleportPlayer();
            LOGGER.info("Teleporting to player");
        });
    }

    private static void callCompanionSleep(CompanionEntity companionEntity) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        server.execute(() -> {
            companionEntity.trySleep();
            LOGGER.info("Attempting to sleep");
        });
    }

    private static void callCompanionHitPlayer(CompanionEntity companionEntity) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        server.execute(() -> {
            companionEntity.hitPlayer();
            LOGGER.info("Attempting to hit player");
        });
    }

    private static void callCompanionHitCompanion(CompanionEntity companionEntity, String name) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        server.execute(() -> {
            LOGGER.info("Attempting to hit {}", name);
        });
    }

    private static void callCompanionEquipArmour(CompanionEntity companionEntity) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        server.execute(() -> {
            companionEntity.equipBestArmor();
            LOGGER.info("Equipping Armor");
        });
    }

    /**
     * Works in two stages. Pixel capture runs through minecraft.execute on the client thread that
     * owns the GL context. PNG encoding and the analyser call, which waits with get(), run in
     * runAsync on the common pool, so the render thread is not held during analysis.
     */
    public static void analyseScreen(CompanionEntity companion){
        Minecraft minecraft = Minecraft.getInstance();

        minecraft.execute(() -> {
            try {
                // Read from the front buffer
                GL11.glReadBuffer(GL11.GL_FRONT);

                int width = minecraft.getWindow().getWidth();
                int height = minecraft.getWindow().getHeight();

                // Four bytes per pixel for RGBA. For example, a 1920x1080 window needs 1920 * 1080
                // * 4 = 8,294,400 bytes.
                ByteBuffer buffer = BufferUtils.createByteBuffer(width * height * 4);
                GL11.glReadPixels(0, 0, width, height, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buffer);

                // Convert to BufferedImage
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // glReadPixels fills rows from the bottom of the window upward, so buffer
                        // row y is written to image row height-1-y. The alpha byte at i+3 is
                        // skipped because the image is TYPE_INT_RGB. For example, with width 4,
                        // pixel (1,0) starts at byte (0*4+1)*4 = 4.
                        int i = (y * width + x) * 4;
                        int r = buffer.get(i) & 0xFF;
                        int g = buffer.get(i + 1) & 0xFF;
                        int b = buffer.get(i + 2) & 0xFF;
                        image.setRGB(x, height - 1 - y, (r << 16) | (g << 8) | b);
                    }
                }

                // The image is not written again after this point, so the background task reads a
                // finished picture.
                CompletableFuture.runAsync(() -> {
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();

                        ImageIO.write(image, "png", baos);
                        baos.flush();
                        byte[] imageBytes = baos.toByteArray();
                        baos.close();

                        // The companion's latestPrompt goes along as context, and get() blocks
                        // this pool thread until the analysis is done.
                        String analysis = AiCompanionMod.imageAnalyser
                                .AnalyseImage(imageBytes, companion.responseController.latestPrompt)
                                .get();

                        // The analysis text comes back to the same companion as a "see" event.
                        EventSender.sendCompanionSelfEvent(companion, "see", analysis, 100);
                    } catch (Exception e) {
                        // Any failure here only prints a stack trace, and no "see" event is sent
                        // for that screenshot.
                        e.printStackTrace();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

}
