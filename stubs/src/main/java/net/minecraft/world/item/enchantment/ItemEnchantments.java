// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.item.enchantment;

import java.util.Set;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import net.minecraft.core.Holder;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new Object2IntLinkedOpenHashMap<>());
    private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> levels;

    /**
     * No range check on levels here; the game rejects levels below 0 or above 255.
     */
    private ItemEnchantments(Object2IntLinkedOpenHashMap<Holder<Enchantment>> levels) {
        this.levels = levels;
    }

    public ItemEnchantments with(Holder<Enchantment> enchantment, int level) {
        Object2IntLinkedOpenHashMap<Holder<Enchantment>> copy = new Object2IntLinkedOpenHashMap<>(levels);
        copy.put(enchantment, level);
        return new ItemEnchantments(copy);
    }

    public boolean isEmpty() { return levels.isEmpty(); }

    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() { return levels.object2IntEntrySet(); }

    @Override
    public boolean equals(Object o) { return o instanceof ItemEnchantments other && levels.equals(other.levels); }

    @Override
    public int hashCode() { return levels.hashCode(); }
}
