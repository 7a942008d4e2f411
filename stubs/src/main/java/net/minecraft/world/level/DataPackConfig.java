/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.world.level;

import java.util.List;

/** Los packs de datos activos y los desactivados de un mundo. */
public class DataPackConfig {
    private final List<String> enabled;
    private final List<String> disabled;

    public DataPackConfig(List<String> enabled, List<String> disabled) {
        this.enabled = List.copyOf(enabled);
        this.disabled = List.copyOf(disabled);
    }

    public List<String> getEnabled() {
        return enabled;
    }

    public List<String> getDisabled() {
        return disabled;
    }
}
