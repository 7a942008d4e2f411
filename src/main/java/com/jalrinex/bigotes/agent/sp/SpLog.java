package com.jalrinex.bigotes.agent.sp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Log del control de singleplayer: una línea por mensaje en {@code bigotes-sp.log}, en la
 * carpeta base del agente. Antes de {@link #to} no se escribe nada.
 */
final class SpLog {

    private static volatile File file;

    private SpLog() {}

    /** Apunta el log a la carpeta base del agente. */
    static void to(File base) {
        file = new File(base, "bigotes-sp.log");
    }

    static synchronized void log(String msg) {
        File f = file;
        if (f == null) return;
        try {
            File p = f.getParentFile();
            if (p != null && !p.exists()) p.mkdirs();
            try (FileWriter w = new FileWriter(f, true)) {
                w.write(msg);
                w.write(System.lineSeparator());
            }
        } catch (IOException ignored) { /* log best-effort */ }
    }
}
