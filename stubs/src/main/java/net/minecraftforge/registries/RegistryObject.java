// Stand-in for the game (Forge): only what the mod calls.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

public class RegistryObject<T> {
    private final ResourceLocation id;
    private volatile T value;

    RegistryObject(ResourceLocation id) {
        this.id = id;
    }

    /**
     * Only this package-private setter fills the value; Forge's own class looks the value up in
     * its registry.
     */
    void set(T value) {
        this.value = value;
    }

    public ResourceLocation getId() { return id; }
    public boolean isPresent() { return value != null; }

    public T get() {
        if (value == null) throw new NullPointerException("Registry Object not present: " + id);
        return value;
    }
}
