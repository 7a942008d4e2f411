/* Sustituto de Fabric Loader para la demo: solo lo que usan el agente, la demo y demomod. */
package net.fabricmc.loader.impl.launch.knot;

import java.io.File;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Arranque del cliente con mods: el juego y los mods se cargan con {@link KnotClassLoader}. */
public final class KnotClient {
    private KnotClient() {
    }

    public static void main(String[] args) throws Throwable {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(Path.of(entry).toUri().toURL());
        }
        KnotClassLoader knot = new KnotClassLoader(urls.toArray(new URL[0]), KnotClient.class.getClassLoader());
        Thread.currentThread().setContextClassLoader(knot);
        try {
            Class.forName("net.minecraft.client.main.Main", true, knot).getMethod("main", String[].class)
                    .invoke(null, (Object) args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
