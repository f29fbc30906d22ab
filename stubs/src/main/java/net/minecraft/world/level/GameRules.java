// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.level;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

/**
 * Rules are registered once for the game; each world holds its own values.
 */
public class GameRules {
    private static final Map<Key<?>, Type<?>> TYPES = new ConcurrentHashMap<>();
    public static final Key<IntegerValue> RULE_PLAYERS_SLEEPING_PERCENTAGE = register("playersSleepingPercentage", Category.PLAYER, IntegerValue.create(100));
    private final Map<Key<?>, Value<?>> rules = new ConcurrentHashMap<>();

    public static <T extends Value<T>> Key<T> register(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        if (TYPES.putIfAbsent(key, type) != null) throw new IllegalStateException("Duplicate game rule registration for " + name);
        return key;
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        return (T) rules.computeIfAbsent(key, k -> TYPES.get(k).factory.get());
    }

    public enum Category { PLAYER }

    public record Key<T extends Value<T>>(String id, Category category) {
    }

    public static final class Type<T extends Value<T>> {
        private final Supplier<T> factory;

        private Type(Supplier<T> factory) {
            this.factory = factory;
        }
    }

    public abstract static class Value<T extends Value<T>> {
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        private BooleanValue(boolean value) {
            this.value = value;
        }

        public static Type<BooleanValue> create(boolean defaultValue) {
            return new Type<>(() -> new BooleanValue(defaultValue));
        }

        public boolean get() { return value; }
        /**
         * The server argument is ignored here; the game passes it to the rule's change callback
         * after storing the value.
         */
        public void set(boolean value, MinecraftServer server) { this.value = value; }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        private IntegerValue(int value) {
            this.value = value;
        }

        public static Type<IntegerValue> create(int defaultValue) {
            return new Type<>(() -> new IntegerValue(defaultValue));
        }

        public int get() { return value; }
        /**
         * As with the boolean rule, the game would run the rule's change callback with the server
         * after storing the value.
         */
        public void set(int value, MinecraftServer server) { this.value = value; }
    }
}
