package com.jalrinex.bigotes.agent.sp;

import com.jalrinex.bigotes.agent.Agent;

import java.io.File;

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

    /** Igual que el log de la guardia: best-effort, con {@link Agent#write}. */
    static void log(String msg) {
        File f = file;
        if (f != null) Agent.write(f, msg);
    }
}
