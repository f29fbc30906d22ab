// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.level.block.state.properties;

public record Property<T extends Enum<T>>(String getName, Class<T> getValueClass) {
    /**
     * The lower-case name saved in structure files; null for a value the property does not have.
     */
    public T parse(String value) {
        for (T constant : getValueClass.getEnumConstants()) {
            if (constant.name().equalsIgnoreCase(value)) return constant;
        }
        return null;
    }

    @Override
    public String toString() { return getName; }
}
