// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    static ListTag readPayload(DataInput in) throws IOException {
        byte type = in.readByte();
        int size = in.readInt();
        ListTag tag = new ListTag();
        for (int i = 0; i < size; i++) tag.list.add(Tag.read(type, in));
        return tag;
    }

    @Override
    public byte getId() { return 9; }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? 0 : list.get(0).getId());
        out.writeInt(list.size());
        for (Tag tag : list) tag.write(out);
    }

    @Override
    public Tag get(int index) { return list.get(index); }

    @Override
    public int size() { return list.size(); }

    @Override
    public boolean add(Tag tag) { return list.add(tag); }

    public int getIntOr(int index, int fallback) {
        return index < list.size() && list.get(index) instanceof ValueTag v && v.value instanceof Number n ? n.intValue() : fallback;
    }

    public double getDoubleOr(int index, double fallback) {
        return index < list.size() && list.get(index) instanceof ValueTag v && v.value instanceof Number n ? n.doubleValue() : fallback;
    }

    public static Tag doubleTag(double value) { return new ValueTag((byte) 6, value); }
}
