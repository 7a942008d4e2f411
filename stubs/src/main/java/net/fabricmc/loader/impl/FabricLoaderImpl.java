/* Sustituto de Fabric Loader para la demo: solo lo que usan el agente, la demo y demomod. */
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.loader.api.metadata.ModMetadata;

import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** Los mods que ve el cargador del juego, cada uno por su {@code fabric.mod.json}. */
public final class FabricLoaderImpl {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private final List<Mod> mods = new ArrayList<>();

    /** Un mod: su {@code fabric.mod.json} y la raíz (carpeta o jar) donde está. */
    public record Mod(JsonObject json, Path root) implements ModMetadata {
        @Override
        public String getId() {
            return json.get("id").getAsString();
        }
    }

    private FabricLoaderImpl() {
        try {
            Enumeration<URL> all = getClass().getClassLoader().getResources("fabric.mod.json");
            while (all.hasMoreElements()) {
                URL url = all.nextElement();
                try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(new Mod(JsonParser.parseReader(in).getAsJsonObject(), rootOf(url)));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("no se pudieron leer los mods", e);
        }
    }

    private static Path rootOf(URL url) throws Exception {
        String s = url.toString();
        if (!s.startsWith("jar:")) return Path.of(url.toURI()).getParent();
        URI jar = URI.create(s.substring(0, s.indexOf("!/") + 2));
        try {
            return FileSystems.newFileSystem(jar, Map.of()).getPath("/");
        } catch (java.nio.file.FileSystemAlreadyExistsException e) {
            return FileSystems.getFileSystem(jar).getPath("/");
        }
    }

    public List<Mod> getAllMods() {
        return mods;
    }

    /** Crea e inicia los puntos de entrada de ese tipo de todos los mods. */
    public <T> void invokeEntrypoints(String key, Class<T> type, Consumer<T> invoker) {
        for (Mod mod : mods) {
            JsonObject entrypoints = mod.json().getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) continue;
            for (JsonElement name : entrypoints.getAsJsonArray(key)) {
                try {
                    invoker.accept(type.cast(Class.forName(name.getAsString(), true, getClass().getClassLoader())
                            .getConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("no se pudo iniciar " + name, e);
                }
            }
        }
    }
}
