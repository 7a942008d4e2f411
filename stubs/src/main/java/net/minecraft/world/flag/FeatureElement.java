/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.world.flag;

/** Contenido que solo existe con sus flags activos. */
public interface FeatureElement {
    default FeatureFlagSet requiredFeatures() {
        return FeatureFlagSet.VANILLA;
    }

    default boolean isEnabled(FeatureFlagSet enabled) {
        return enabled.contains(requiredFeatures());
    }
}
