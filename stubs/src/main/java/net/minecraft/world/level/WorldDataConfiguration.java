/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.world.level;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.flag.FeatureFlagSet;

public record WorldDataConfiguration(DataPackConfig dataPacks, FeatureFlagSet enabledFeatures) {

    public static WorldDataConfiguration read(CompoundTag tag) {
        return new WorldDataConfiguration(new DataPackConfig(tag.getStringList("Enabled"), tag.getStringList("Disabled")),
                FeatureFlagSet.VANILLA);
    }

    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        tag.putStringList("Enabled", dataPacks.getEnabled());
        tag.putStringList("Disabled", dataPacks.getDisabled());
        return tag;
    }
}
