// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * The number, string and array tags, held as their Java value.
 */
final class ValueTag implements Tag {
    private final byte id;
    final Object value;

    ValueTag(byte id, Object value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public byte getId() { return id; }

    @Override
    public void write(DataOutput out) throws IOException {
        switch (id) {
            case 1 -> out.writeByte((Byte) value);
            case 2 -> out.writeShort((Short) value);
            case 3 -> out.writeInt((Integer) value);
            case 4 -> out.writeLong((Long) value);
            case 5 -> out.writeFloat((Float) value);
            case 6 -> out.writeDouble((Double) value);
            case 8 -> out.writeUTF((String) value);
            // Byte, int and long arrays (ids 7, 11, 12) can be read but not written here; the game
            // writes every tag type.
            default -> throw new IOException("Writing tag " + id + " is not supported");
        }
    }

    @Override
    public String toString() {
        if (value instanceof String s) return '"' + s + '"';
        if (value instanceof int[] a) return Arrays.toString(a);
        if (value instanceof long[] a) return Arrays.toString(a);
        if (value instanceof byte[] a) return Arrays.toString(a);
        return String.valueOf(value);
    }
}
