package com.jalrinex.bigotes.agent.sp;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Lista fija de mods que el agente no toca, más los ids extra que se le pasen
 * como CSV.
 */
final class KeepList {

    /** IDs fijos (id tal cual en fabric.mod.json). */
    private static final Set<String> EXACT = new HashSet<>(Arrays.asList(
            "minecraft", "java", "fabricloader",
            "fabric", "fabric-api", "mixinextras", "mixinsquared",
            "cloth-config", "cloth-basic-math",
            "forgeconfigapiport", "geckolib", "placeholder-api",
            "yet_another_config_lib_v3",
            "konkrete", "melody", "mcef", "watermedia", "wm_binaries",
            // optimización
            "sodium", "indium", "lithium", "iris", "ferritecore", "immediatelyfast",
            "entityculling", "krypton", "dynamic_fps", "loading-window",
            "cubes-without-borders", "transition", "trender", "modernfix",
            "c2me", "smoothboot", "lazydfu", "memoryleakfix", "starlight",
            "noisium", "moreculling", "badoptimizations", "fastload",
            "scalablelux", "nvidium", "vmp", "sodium-extra",
            "bobby", "sparklens", "spark",
            // librerías
            "owo", "ethernalcore", "ethernalwatermark"
    ));

    /** Prefijos de ids que también se conservan. */
    private static final String[] PREFIXES = { "fabric-", "fabric_", "cardinal-components" };

    private final Set<String> extra = new HashSet<>();

    /** {@code extraCsv}: lista CSV de mod ids a añadir (p.ej. "owo,some-lib"); puede ser null. */
    KeepList(String extraCsv) {
        if (extraCsv != null) {
            for (String s : extraCsv.split(",")) {
                String id = s.trim();
                if (!id.isEmpty()) extra.add(id);
            }
        }
    }

    /** ¿Este mod se conserva (no se procesa)? {@code null} se trata como conservado. */
    boolean isKept(String modId) {
        if (modId == null) return true;
        if (EXACT.contains(modId) || extra.contains(modId)) return true;
        for (String p : PREFIXES) {
            if (modId.startsWith(p)) return true;
        }
        return false;
    }
}
