// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip-compressed NBT whose root is a named compound.
 */
public class NbtIo {
    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (InputStream in = Files.newInputStream(path)) {
            return readCompressed(in, accounter);
        }
    }

    /**
     * The accounter is ignored here; in the game it limits the bytes read and the nesting depth,
     * and even unlimitedHeap stops at 512 levels.
     */
    public static CompoundTag readCompressed(InputStream stream, NbtAccounter accounter) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)));
        if (in.readByte() != 10) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return CompoundTag.readPayload(in);
    }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(path)))) {
            out.writeByte(10);
            out.writeUTF("");
            tag.write(out);
        }
    }
}
