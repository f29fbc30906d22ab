// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class CompoundTag implements Tag {
    /**
     * Entries keep insertion order here, which also sets the write order; the game's compound uses
     * a HashMap with no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    static CompoundTag readPayload(DataInput in) throws IOException {
        CompoundTag tag = new CompoundTag();
        byte id;
        while ((id = in.readByte()) != 0) {
            String name = in.readUTF();
            tag.tags.put(name, Tag.read(id, in));
        }
        return tag;
    }

    @Override
    public byte getId() { return 10; }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    public boolean contains(String key) { return tags.containsKey(key); }
    public Tag get(String key) { return tags.get(key); }
    public void put(String key, Tag tag) { tags.put(key, tag); }
    public void putString(String key, String value) { tags.put(key, new ValueTag((byte) 8, value)); }
    public void putInt(String key, int value) { tags.put(key, new ValueTag((byte) 3, value)); }
    public void putFloat(String key, float value) { tags.put(key, new ValueTag((byte) 5, value)); }
    public void putLong(String key, long value) { tags.put(key, new ValueTag((byte) 4, value)); }
    public void putBoolean(String key, boolean value) { tags.put(key, new ValueTag((byte) 1, (byte) (value ? 1 : 0))); }

    private Object value(String key) {
        return tags.get(key) instanceof ValueTag v ? v.value : null;
    }

    public int getIntOr(String key, int fallback) { return value(key) instanceof Number n ? n.intValue() : fallback; }
    public long getLongOr(String key, long fallback) { return value(key) instanceof Number n ? n.longValue() : fallback; }
    public float getFloatOr(String key, float fallback) { return value(key) instanceof Number n ? n.floatValue() : fallback; }
    public double getDoubleOr(String key, double fallback) { return value(key) instanceof Number n ? n.doubleValue() : fallback; }
    public boolean getBooleanOr(String key, boolean fallback) { return value(key) instanceof Number n ? n.byteValue() != 0 : fallback; }
    public String getStringOr(String key, String fallback) { return value(key) instanceof String s ? s : fallback; }
    public CompoundTag getCompoundOrEmpty(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag getListOrEmpty(String key) { return tags.get(key) instanceof ListTag l ? l : new ListTag(); }

    @Override
    public String toString() {
        // Numbers print without the SNBT type suffixes the game adds (1b, 3L, 2.0f, 2.0d), and
        // keys are never quoted.
        return tags.entrySet().stream().map(e -> e.getKey() + ":" + e.getValue()).collect(Collectors.joining(",", "{", "}"));
    }
}
