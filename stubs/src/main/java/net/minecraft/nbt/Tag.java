// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * One NBT value; getId() is its type byte in the binary format.
 */
public interface Tag {
    byte getId();

    void write(DataOutput out) throws IOException;

    static Tag read(byte id, DataInput in) throws IOException {
        switch (id) {
            case 1: return new ValueTag(id, in.readByte());
            case 2: return new ValueTag(id, in.readShort());
            case 3: return new ValueTag(id, in.readInt());
            case 4: return new ValueTag(id, in.readLong());
            case 5: return new ValueTag(id, in.readFloat());
            case 6: return new ValueTag(id, in.readDouble());
            case 7: { byte[] a = new byte[in.readInt()]; in.readFully(a); return new ValueTag(id, a); }
            case 8: return new ValueTag(id, in.readUTF());
            case 9: return ListTag.readPayload(in);
            case 10: return CompoundTag.readPayload(in);
            case 11: { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return new ValueTag(id, a); }
            case 12: { long[] a = new long[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); return new ValueTag(id, a); }
            default: throw new IOException("Invalid tag id " + id);
        }
    }
}
