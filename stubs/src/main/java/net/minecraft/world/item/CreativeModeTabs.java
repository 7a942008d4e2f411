/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.flag.FeatureFlagSet;

public final class CreativeModeTabs {
    public static final CreativeModeTab BUILDING_BLOCKS = Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB,
            "building_blocks", new CreativeModeTab((parameters, output) -> {
                output.accept(Items.STONE);
                output.accept(Items.CHEST);
            }));
    /** Con qué se hicieron las pestañas por última vez. */
    private static CreativeModeTab.ItemDisplayParameters CACHED_PARAMETERS;

    private CreativeModeTabs() {
    }

    private static CreativeModeTab getDefaultTab() {
        return BUILDING_BLOCKS;
    }

    /** Rehace el contenido de las pestañas si cambiaron los parámetros. */
    public static boolean tryRebuildTabContents(FeatureFlagSet features, boolean hasPermissions) {
        CreativeModeTab.ItemDisplayParameters parameters = new CreativeModeTab.ItemDisplayParameters(features, hasPermissions);
        if (parameters.equals(CACHED_PARAMETERS)) return false;
        CACHED_PARAMETERS = parameters;
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) tab.buildContents(parameters);
        return true;
    }
}
