/*
 * A plain container with 59 slots that holds the companion's items.
 */
package net.pellatec.aicompanionmod.entity.custom;

import net.minecraft.world.SimpleContainer;

public class CompanionInventory extends SimpleContainer {

    public CompanionInventory() {
        super(59);
    }
}
