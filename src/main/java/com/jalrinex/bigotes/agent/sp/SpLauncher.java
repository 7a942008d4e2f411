package com.jalrinex.bigotes.agent.sp;

import com.jalrinex.bigotes.shaded.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Arranque del control de singleplayer: lee la versión del juego, toma su tabla de nombres y
 * registra el transformador. Sin tabla para la versión no se registra nada.
 */
public final class SpLauncher {

    private SpLauncher() {}

    public static void install(Instrumentation inst, File base) {
        SpLog.to(base);
        String version = gameVersion();
        Map<String, String> names = version == null ? null : McTables.get(version);
        if (names == null) {
            SpLog.log("versión del juego " + version + " sin tabla: el control de singleplayer NO está activo");
            return;
        }
        McTable table = new McTable(names);
        KeepList keep = new KeepList(System.getProperty("bigotes.keep"));
        SpWorld.configure(table, keep);
        SpGuard.configure(table, keep, base);
        SpTransformer transformer = new SpTransformer(table, keep);
        inst.addTransformer(transformer);
        SpLog.log("control de singleplayer activo · versión " + version + " · transformador registrado");
        Runtime.getRuntime().addShutdownHook(new Thread(
                () -> SpLog.log(transformer.stats() + " · " + SpWorld.summary()), "eth-bigotes-sp-stats"));
    }

    /** El {@code id} del {@code version.json} del jar del juego en el class path del sistema. */
    private static String gameVersion() {
        URL url = ClassLoader.getSystemResource("version.json");
        if (url == null) return null;
        try (InputStream in = url.openStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().get("id").getAsString();
        } catch (Exception e) {
            SpLog.log("no se pudo leer la versión del juego: " + e);
            return null;
        }
    }
}
