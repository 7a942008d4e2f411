package com.jalrinex.bigotes.agent.sp;

import com.jalrinex.bigotes.shaded.gson.JsonElement;
import com.jalrinex.bigotes.shaded.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * De qué mod viene una clase: cada {@code fabric.mod.json} que ve el cargador marca su raíz
 * (jar o carpeta) con el {@code id} del mod, y una clase pertenece al mod de la raíz de su
 * {@code .class}.
 */
final class ModIndex {

    private static final String MOD_JSON = "fabric.mod.json";

    private final ClassLoader loader;
    /** Raíz (URL sin el recurso) → id del mod. */
    private final Map<String, String> modsByRoot = new HashMap<>();

    ModIndex(ClassLoader loader) {
        this.loader = loader;
        try {
            Enumeration<URL> all = loader.getResources(MOD_JSON);
            while (all.hasMoreElements()) {
                URL url = all.nextElement();
                try (InputStream in = url.openStream()) {
                    JsonElement id = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                            .getAsJsonObject().get("id");
                    if (id != null) modsByRoot.put(rootOf(url, MOD_JSON), id.getAsString());
                } catch (Exception e) {
                    SpLog.log("fabric.mod.json ilegible en " + url + ": " + e);
                }
            }
        } catch (Exception e) {
            SpLog.log("no se pudieron listar los mods: " + e);
        }
        SpLog.log("índice de mods: " + modsByRoot.size() + " mod(s) " + modsByRoot.values());
    }

    /** El id del mod de la clase ({@code a.b.C}), o {@code null} si no se encuentra. */
    String modOf(String className) {
        String resource = className.replace('.', '/') + ".class";
        URL url = loader.getResource(resource);
        return url == null ? null : modsByRoot.get(rootOf(url, resource));
    }

    /** {@code jar:file:/m.jar!/a/B.class} → {@code jar:file:/m.jar!/}; igual con carpetas. */
    private static String rootOf(URL url, String resource) {
        String s = url.toString();
        return s.endsWith(resource) ? s.substring(0, s.length() - resource.length()) : s;
    }
}
