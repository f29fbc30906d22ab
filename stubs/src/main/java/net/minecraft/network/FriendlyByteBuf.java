// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;

/**
 * Bytes written in order and read back in the same order, as a packet's payload travels.
 */
public class FriendlyByteBuf {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private int readerIndex;

    /**
     * Seven bits a byte, low bits first; the high bit marks that more follow.
     */
    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            written.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        written.write(value);
        return this;
    }

    public int readVarInt() {
        byte[] bytes = written.toByteArray();
        int value = 0;
        // No five-byte limit here; the game rejects longer VarInts as too big.
        for (int shift = 0; ; shift += 7) {
            byte next = bytes[readerIndex++];
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) return value;
        }
    }
}
