// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = create("max_health", 20);
    public static final Holder<Attribute> MOVEMENT_SPEED = create("movement_speed", 0.7);
    public static final Holder<Attribute> ATTACK_DAMAGE = create("attack_damage", 2);
    public static final Holder<Attribute> ATTACK_KNOCKBACK = create("attack_knockback", 0);
    public static final Holder<Attribute> FOLLOW_RANGE = create("follow_range", 32);
    public static final Holder<Attribute> ARMOR = create("armor", 0);

    private static Holder<Attribute> create(String name, double defaultValue) {
        // Unlike the game's ranged attributes, no minimum or maximum is kept.
        return Holder.direct(new Attribute("attribute.name." + name, defaultValue));
    }
}
