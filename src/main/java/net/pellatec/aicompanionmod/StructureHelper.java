/*
 * Reads saved structure files from a folder in the game directory and either places them in a
 * server level or counts their blocks. Both methods parse the gzip-compressed NBT file into a
 * StructureTemplate using the level's block registry. A missing file returns false or an empty
 * map.
 */
package net.pellatec.aicompanionmod;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.fml.loading.FMLPaths;

public class StructureHelper {
    /**
     * Resolves to <game dir>/aicompanionmod/structures, and each structure is looked up there as
     * <name>.nbt.
     */
    private static final Path STRUCTURE_DIR = FMLPaths.GAMEDIR.get().resolve("aicompanionmod").resolve("structures");

    /**
     * Returns false if the file is missing or cannot be read; otherwise it returns the result of
     * placeInWorld.
     */
    public static boolean placeStructure(ServerLevel level, String name, BlockPos pos) {

        File file = STRUCTURE_DIR.resolve(name + ".nbt").toFile();

        if (!file.exists()) {
            System.err.println("Structure file not found: " + file.getAbsolutePath());
            return false;
        }

        try (FileInputStream fis = new FileInputStream(file)) {
            // readCompressed expects the gzip-compressed NBT format used by saved structure files;
            // a plain file fails with an IOException, which is caught below.
            CompoundTag nbt = NbtIo.readCompressed(fis, NbtAccounter.unlimitedHeap());

            StructureTemplate template = new StructureTemplate();
            // The block lookup comes from the level's registries so that the block names in the
            // file resolve to blocks in this world.
            template.load(level.registryAccess().lookupOrThrow(Registries.BLOCK), nbt);

            // With no mirror or rotation, the template is placed as saved. The ignore processor
            // removes structure blocks, so they are not copied into the world.
            StructurePlaceSettings settings = new StructurePlaceSettings()
                    .setMirror(Mirror.NONE)
                    .setRotation(Rotation.NONE)
                    .addProcessor(BlockIgnoreProcessor.STRUCTURE_BLOCK);

            // The same point is used as both position and pivot; the pivot has no effect without
            // rotation. The template's minimum corner lands one block below pos, so pos (0, 70, 0)
            // places the corner at (0, 69, 0). UPDATE_CLIENTS sends changes to clients without
            // triggering neighbour updates.
            return template.placeInWorld(
                    level,
                    pos.below(1),
                    pos.below(1),
                    settings,
                    RandomSource.create(),
                    Block.UPDATE_CLIENTS
            );

        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Builds a count of each block type in the structure's first palette, excluding air and
     * halving two-block types. The result is an empty map if the file is missing or unreadable.
     */
    public static Map<Block, Integer> getBlockList(ServerLevel level, String structureId) {
        Map<Block, Integer> counts = new HashMap<>();

        File file = STRUCTURE_DIR.resolve(structureId + ".nbt").toFile();

        if (!file.exists()) {
            return counts;
        }

        try (FileInputStream fis = new FileInputStream(file)) {
            CompoundTag nbt = NbtIo.readCompressed(fis, NbtAccounter.unlimitedHeap());

            StructureTemplate template = new StructureTemplate();
            template.load(
                    level.registryAccess().lookupOrThrow(Registries.BLOCK),
                    nbt);

            try {
                // The palette list is read by reflection from the private field "palettes". If no
                // field has that exact name at runtime, the lookup throws, and the exception is
                // rethrown below.
                Field palettesField = StructureTemplate.class.getDeclaredField("palettes");
                palettesField.setAccessible(true);
                List<StructureTemplate.Palette> palettes = (List<StructureTemplate.Palette>) palettesField
                        .get(template);

                // Only the first palette is counted; a template with no palettes throws here.
                StructureTemplate.Palette palette = palettes.get(0);

                palette.blocks().forEach(blockInfo -> {
                    // Only the AIR block is skipped; other block types, including other air
                    // variants, are counted.
                    if (blockInfo.state().getBlock() != Blocks.AIR) {
                        counts.put(blockInfo.state().getBlock(),
                                counts.getOrDefault(blockInfo.state().getBlock(), 0) + 1);
                    }
                });

                // Replacing the value of an existing key during forEach is not a structural
                // change, so the map can be updated while it is being iterated. Integer division
                // turns a count of 2 into 1, and 3 into 1.
                counts.forEach((block, count) -> {
                    if (isMultiblock(block)) {
                        counts.put(block, count / 2);
                    }
                });

            } catch (Exception e) {
                // Reflection or palette failures are rethrown as unchecked exceptions instead of
                // returning a partial map.
                throw new RuntimeException(e);
            }

        } catch (IOException e) {
            // An IOException can only happen before counting starts, so the map returned in that
            // case is empty.
            e.printStackTrace();
        }

        System.out.println("[StructureHelper] counts: " + counts);
        return counts;
    }

    /**
     * Beds, doors and double plants occupy two block positions with the same Block, so the caller
     * halves their counts to get the number of whole objects.
     */
    private static boolean isMultiblock(Block block) {
        if (block instanceof BedBlock) {
            return true;
        }

        if (block instanceof DoorBlock) {
            return true;
        }

        if (block instanceof DoublePlantBlock) {
            return true;
        }

        return false;
    }
}
