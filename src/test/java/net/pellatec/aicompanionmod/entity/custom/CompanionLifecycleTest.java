/*
 * Starts one configured world and checks the companion outside of chat: spawning near the player,
 * keeping inventory, gear, mood and skin through a rejoin, deletion, the inventory screen's click
 * handling and drawing, the Orb of Binding, and skin choice from the world's companion config.
 * Helpers open the screen by having the player interact with the entity on the server and waiting
 * for the client to show it, spawn extra unbound companions, simulate slot clicks on the client,
 * and read the draw records of the last rendered frame. Several tests spawn a fresh companion,
 * which becomes the current one that commands act on.
 */
package net.pellatec.aicompanionmod.entity.custom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.lwjgl.glfw.GLFW;

import net.pellatec.aicompanionmod.CompanionResolver;
import net.pellatec.aicompanionmod.ModConfig;
import net.pellatec.aicompanionmod.entity.ModEntities;
import net.pellatec.aicompanionmod.entity.client.gui.CompanionInventoryScreen;
import net.pellatec.aicompanionmod.items.ModCreativeModeTabs;
import net.pellatec.aicompanionmod.items.ModItems;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.LevelResource;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Spawning, saving and rebinding, the inventory screen, the Orb of Binding
 * and skins.
 */
class CompanionLifecycleTest {
    /**
     * The rejoin test replaces the Launcher inside this object, so tests after it use the reopened
     * world.
     */
    static CompanionGame game;

    @BeforeAll
    static void start() throws Exception {
        game = CompanionGame.start(true);
    }

    @AfterAll
    static void stop() throws Exception {
        game.stop();
    }

    private static CompanionInventoryScreen openInventory(CompanionEntity companion) throws Exception {
        ServerPlayer player = game.game.player();
        game.game.onClient(() -> {
            // The client screen is cleared first so the await below passes only for the screen
            // this interaction opens, not for one left by an earlier test.
            game.game.client().setScreen(null);
            return null;
        });
        game.game.onServer(() -> player.interactOn(companion, InteractionHand.MAIN_HAND));
        game.await("the screen is open", () -> game.game.client().screen instanceof CompanionInventoryScreen);
        return (CompanionInventoryScreen) game.game.client().screen;
    }

    /**
     * A companion spawned beside the player after the others, as a summon would.
     */
    private static CompanionEntity stray() throws Exception {
        ServerPlayer player = game.game.player();
        return game.game.onServer(() -> {
            // Made directly instead of through /reloadCompanions, so it starts unbound to the
            // player.
            CompanionEntity entity = ModEntities.COMPANION.get().create(player.level(), EntitySpawnReason.MOB_SUMMONED);
            entity.setPos(player.getX() + 2, 64, player.getZ());
            player.level().addFreshEntity(entity);
            return entity;
        });
    }

    private static void click(CompanionInventoryScreen screen, int slotIndex, boolean shift) throws Exception {
        game.game.onClient(() -> {
            Slot slot = screen.getMenu().slots.get(slotIndex);
            // Shift is set through the key mapping so a click becomes a shift-click; the state
            // persists until it is set false again.
            KeyMapping.set(GLFW.GLFW_KEY_LEFT_SHIFT, shift);
            // Slot coordinates are relative to the GUI origin, and adding 8 aims at the middle of
            // the 16-pixel slot.
            return screen.mouseClicked(screen.getGuiLeft() + slot.x + 8, screen.getGuiTop() + slot.y + 8, 0);
        });
        // The pause lets the server apply the slot change before the caller checks it.
        Thread.sleep(200);
    }

    private static List<GuiGraphics.Draw> drawn(String kind) throws Exception {
        // Sleeping first lets at least one frame be drawn with the latest state before its records
        // are filtered by kind, such as armor, text, blit or entity.
        Thread.sleep(200);
        return game.game.client().getLastFrame().stream().filter(draw -> draw.kind().equals(kind)).toList();
    }

    @Test
    void companionsSpawnNearThePlayerAreReboundOnRejoinAndCanBeDeleted() throws Exception {
        CompanionEntity companion = game.spawnCompanion();
        assertEquals("Ava", companion.getCompanionName());
        assertTrue(companion.distanceTo(game.game.player()) < 8);
        game.give(companion, 5, new ItemStack(Items.BREAD, 7));
        // Slot 54 is the head armour slot and 58 the main hand, which the reloaded companion must
        // show as a worn helmet and a held sword.
        game.give(companion, 54, new ItemStack(Items.IRON_HELMET));
        game.give(companion, 58, new ItemStack(Items.IRON_SWORD));
        game.game.onServer(() -> companion.setMood("Curious"));
        // An unbound second companion also exists before the rejoin, yet the current companion
        // afterwards must still be the bound one.
        stray();

        game.rejoin();
        CompanionEntity loaded = game.game.onServer(CompanionResolver::getCurrent);
        // Rejoining rebuilds the entity, so the object differs while the UUID, bound player,
        // inventory, mood and texture must all match.
        assertNotSame(companion, loaded);
        assertEquals(companion.getUUID(), loaded.getUUID());
        assertSame(game.game.player(), loaded.getBoundPlayer());
        assertEquals(7, loaded.getInventory().getItem(5).getCount());
        assertTrue(loaded.getItemBySlot(EquipmentSlot.HEAD).is(Items.IRON_HELMET) && loaded.getMainHandItem().is(Items.IRON_SWORD));
        assertEquals(List.of("Ava", "Curious", companion.getTextureName()), List.of(loaded.getCompanionName(), loaded.getMood(), loaded.getTextureName()));

        game.game.type("/deleteCompanions");
        game.await("it is gone", () -> loaded.isRemoved() && CompanionResolver.getCurrent() == null);
        // After deletion, each companion command answers that no companion is loaded instead of
        // acting.
        for (String command : List.of("/setCompanionAction wait", "/getCompanionAction", "/clearCompanionHistory")) {
            int from = game.game.chat().size();
            game.game.type(command);
            game.game.awaitChat("No companion is loaded.", CompanionGame.WAIT, from);
        }
    }

    @Test
    void itsInventoryScreenTurnsGivingAndTakingIntoEventsAndWearsArmour() throws Exception {
        CompanionEntity companion = game.spawnCompanion();
        ServerPlayer player = game.game.player();
        game.game.onServer(() -> {
            player.getInventory().setItem(1, new ItemStack(Items.IRON_HELMET));
            player.getInventory().setItem(2, new ItemStack(Items.BREAD, 5));
        });
        game.settle();
        CompanionInventoryScreen screen = openInventory(companion);
        int from = game.game.chat().size();

        // Menu slots 0 to 58 are the companion's and the player's 27 main slots follow, so 59 + 27
        // + 2 is hotbar slot 2; shift-clicking it moves the 5 bread to the companion.
        click(screen, 59 + 27 + 2, true);
        game.game.awaitChat("<Ava> I noticed \"You Player gave you 5 [Bread]s\".", CompanionGame.WAIT, from);
        game.settle();
        // A plain click picks up the helmet from hotbar slot 1 and the next one drops it onto slot
        // 54, the head slot.
        click(screen, 59 + 27 + 1, false);
        click(screen, 54, false);
        game.await("it wears the helmet", () -> companion.getItemBySlot(EquipmentSlot.HEAD).is(Items.IRON_HELMET));
        game.game.awaitChat("Player made you wear  [Iron Helmet]", CompanionGame.WAIT, from);
        // The frame must show the helmet in the armour area and the mood text.
        assertTrue(drawn("armor").stream().anyMatch(draw -> draw.what().equals("minecraft:iron_helmet")));
        assertTrue(drawn("text").stream().anyMatch(draw -> draw.what().equals("Mood: Happy")));
        game.settle();

        // Shift-clicking companion slot 0, where the bread landed, sends it back, and the test
        // expects it in player slot 8.
        click(screen, 0, true);
        game.game.awaitChat("Player took 5 [Bread] from you", CompanionGame.WAIT, from);
        assertEquals(5, game.game.onServer(() -> player.getInventory().getItem(8).getCount()));
        game.give(companion, 3, new ItemStack(Items.BREAD));
        game.give(companion, 3, new ItemStack(Blocks.STONE.asItem()));
        game.game.awaitChat("Player gave you 1 [Stone]s", CompanionGame.WAIT, from);
        game.game.onServer(() -> companion.setHealth(7.5f));
        // Health 7.5 is three full hearts and a half, so a half-heart sprite must appear in the
        // frame.
        assertTrue(drawn("blit").stream().anyMatch(draw -> draw.what().equals("minecraft:textures/gui/sprites/hud/heart/half.png")));
        game.game.onClient(() -> screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0));
        game.await("the menu is closed", () -> player.containerMenu == null);
        // Shift is released here because the key state outlives the test and would turn later
        // clicks into shift-clicks.
        KeyMapping.set(GLFW.GLFW_KEY_LEFT_SHIFT, false);
    }

    @Test
    void eachCompanionsScreenShowsItsOwnInventory() throws Exception {
        CompanionEntity first = game.spawnCompanion();
        CompanionEntity second = stray();
        game.give(second, 0, new ItemStack(Items.BREAD, 3));
        for (CompanionEntity companion : List.of(second, first)) {
            CompanionInventoryScreen screen = openInventory(companion);
            // Only the stray was given 3 bread in slot 0, so its screen shows 3 there and the
            // first companion's shows 0.
            assertEquals(companion == second ? 3 : 0, screen.getMenu().slots.get(0).getItem().getCount());
            game.game.onClient(() -> screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0));
        }
    }

    @Test
    void theOrbOfBindingIsInTheModsTabAndBindsTheCompanionItIsUsedOn() throws Exception {
        List<ItemStack> tab = ModCreativeModeTabs.AICOMPANIONMOD_ITEMS_TAB.get().getDisplayItems();
        // The mod's creative tab must hold exactly one item, the Orb.
        assertEquals(1, tab.size());
        assertTrue(tab.get(0).is(ModItems.ORB_OF_BINDING.get()));
        assertEquals("AI Companion", ModCreativeModeTabs.AICOMPANIONMOD_ITEMS_TAB.get().getDisplayName().getString());

        ServerPlayer player = game.game.player();
        game.game.onClient(() -> {
            game.game.client().setScreen(null);
            return null;
        });
        CompanionEntity stray = stray();
        game.game.onServer(() -> {
            player.getInventory().setItem(0, new ItemStack(ModItems.ORB_OF_BINDING.get()));
            // Using the orb on the unbound stray must bind it to the player, make it the current
            // companion, use up the orb and open no screen.
            player.interactOn(stray, InteractionHand.MAIN_HAND);
        });
        game.game.awaitChat("Companion bound successfully!", CompanionGame.WAIT);
        assertSame(player, stray.getBoundPlayer());
        assertSame(stray, game.game.onServer(CompanionResolver::getCurrent));
        assertTrue(player.getInventory().getItem(0).isEmpty());
        assertNull(game.game.client().screen);
    }

    @Test
    void theSkinNamePicksAPngFromTheTextureFolderElseTheDefault() throws Exception {
        // A blank 64×64 PNG named steve.png is written to the texture folder; for each name the
        // skin line in the world's companion config is rewritten and a fresh companion spawned, so
        // the existing file yields the custom texture and the missing nobody.png the default.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", ModConfig.getTextureFolder().resolve("steve.png").toFile());
        for (String skin : List.of("steve.png", "nobody.png")) {
            Path toml = game.game.server().getWorldPath(LevelResource.ROOT).resolve("aicompanionmod/companion_config.toml");
            Files.writeString(toml, Files.readString(toml).replaceAll("skin = \"[^\"]*\"", "skin = \"" + skin + "\""));
            CompanionInventoryScreen screen = openInventory(game.spawnCompanion());
            String expected = skin.equals("steve.png") ? "aicompanionmod:custom/steve.png" : "aicompanionmod:textures/entity/companion.png";
            assertEquals(expected, drawn("entity").get(0).what());
            game.game.onClient(() -> screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0));
        }
    }
}
