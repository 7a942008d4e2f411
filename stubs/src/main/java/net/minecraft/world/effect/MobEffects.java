/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class MobEffects {
    public static final Holder<MobEffect> SPEED = Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, "speed", new MobEffect());

    private MobEffects() {
    }
}
