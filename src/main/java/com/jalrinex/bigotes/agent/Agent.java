package com.jalrinex.bigotes.agent;

import com.jalrinex.bigotes.agent.sp.SpLauncher;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.instrument.Instrumentation;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Agente Java (premain/agentmain). Guarda el {@link Instrumentation} y lanza un hilo daemon
 * que sondea periódicamente las clases cargadas buscando ClassLoaders fuera de confianza cuyo
 * propio código no procede del ecosistema conocido. Al detectarlo escribe log y marcador y
 * detiene la JVM con {@code Runtime.halt()}.
 */
public final class Agent {

    private static volatile Instrumentation INST;
    private static volatile File MARKER;

    private static final long INTERVAL_MS = 1000L;

    /** Mín. de clases en un loader desconocido para alertar. */
    private static final int MIN_CLASSES = 3;

    /** Prefijos de nombre de clase de ClassLoader considerados de confianza. */
    private static final String[] LEGIT_LOADER_PREFIXES = {
        "jdk.internal.loader.",
        "java.",
        "javax.",
        "sun.",
        "com.sun.",
        "net.fabricmc.",
        "org.spongepowered.",
        "com.jalrinex.",
    };

    public static void premain(String agentArgs, Instrumentation inst) {
        start(inst, agentArgs);
    }

    public static void agentmain(String agentArgs, Instrumentation inst) {
        start(inst, agentArgs);
    }

    private static synchronized void start(Instrumentation inst, String agentArgs) {
        if (INST != null) return;          // ya instalado en esta JVM
        INST = inst;
        File base = resolveBaseDir(agentArgs);
        File log = new File(base, "bigotes-agent.log");
        MARKER = new File(base, ".guardian-detection");
        try { if (MARKER.exists()) MARKER.delete(); } catch (Throwable ignored) { }
        Thread t = new Thread(() -> loop(log), "eth-bigotes-agent");
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
        write(log, "=== eth-bigotes-agent FASE2 enforce arrancado · jdk="
            + System.getProperty("java.version") + " ===");

        /* Control de singleplayer en la misma JVM; cualquier fallo se ignora y el agente sigue. */
        try {
            SpLauncher.install(inst, base);
        } catch (Throwable ignored) { }
    }

    private static File resolveBaseDir(String agentArgs) {
        if (agentArgs != null && !agentArgs.isBlank()) {
            File f = new File(agentArgs.trim());
            if (f.isDirectory() || !f.getName().toLowerCase().endsWith(".log")) return f;
            File p = f.getParentFile();
            if (p != null) return p;
            return f;
        }
        String appdata = System.getenv("APPDATA");
        return (appdata != null && !appdata.isBlank())
            ? new File(appdata, ".ethernalclient")
            : new File(System.getProperty("user.home"));
    }

    private static void loop(File log) {
        while (true) {
            try { scan(log); } catch (Throwable ignored) { }
            try { Thread.sleep(INTERVAL_MS); } catch (InterruptedException e) { return; }
        }
    }

    private static void scan(File log) {
        Instrumentation inst = INST;
        if (inst == null) return;
        Class<?>[] all = inst.getAllLoadedClasses();
        Map<ClassLoader, int[]> counts = new IdentityHashMap<>();
        Map<ClassLoader, String> sample = new IdentityHashMap<>();
        // Cacheamos la validación de confianza POR ClassLoader: se calcula una sola vez por loader.
        Map<ClassLoader, Boolean> trustCache = new IdentityHashMap<>();
        for (Class<?> c : all) {
            ClassLoader cl;
            try { cl = c.getClassLoader(); } catch (Throwable t) { continue; }
            if (cl == null) continue;            // bootstrap
            Boolean trusted = trustCache.get(cl);
            if (trusted == null) { trusted = isTrustedLoaderChain(cl); trustCache.put(cl, trusted); }
            if (trusted) { maybeLogInMemoryInTrusted(log, c); continue; }  // solo telemetría, sin disparar
            counts.computeIfAbsent(cl, k -> new int[1])[0]++;
            sample.putIfAbsent(cl, c.getName());
        }
        for (Map.Entry<ClassLoader, int[]> e : counts.entrySet()) {
            ClassLoader cl = e.getKey();
            int n = e.getValue()[0];
            if (n < MIN_CLASSES) continue;      // ruido, no payload
            if (!loaderIsInjected(cl)) continue; // loader de origen conocido
            String clName = cl.getClass().getName();
            writeMarker("classloader=" + clName + ";clases=" + n
                + ";ejemplo=" + sample.get(cl) + ";at=" + System.currentTimeMillis());
            write(log, "DETECTED inyeccion in-JVM · classloader=" + clName + " · clases=" + n
                + " · ejemplo=" + sample.get(cl) + " · -> Runtime.halt()");
            /* breve pausa tras escribir log y marcador antes de detener la JVM */
            try { Thread.sleep(200); } catch (InterruptedException ignored) { }
            Runtime.getRuntime().halt(233495789);
        }
    }

    /** true si el nombre de clase del loader empieza por un prefijo de confianza. */
    private static boolean nameAllowlisted(ClassLoader cl) {
        String n = cl.getClass().getName();
        for (String p : LEGIT_LOADER_PREFIXES) if (n.startsWith(p)) return true;
        return false;
    }

    /** true si cada eslabón de la cadena (loader → loader de su clase → ...) tiene nombre de
     *  confianza y la cadena termina en bootstrap en como mucho 32 pasos, sin ciclos. */
    private static boolean isTrustedLoaderChain(ClassLoader cl) {
        ClassLoader cur = cl;
        int depth = 0;
        while (cur != null && depth++ < 32) {
            if (!nameAllowlisted(cur)) return false;   // eslabón no-confianza
            ClassLoader parent;
            try { parent = cur.getClass().getClassLoader(); } catch (Throwable t) { return false; }
            if (parent == null) return true;           // ancla en bootstrap → cadena confiable
            if (parent == cur) return false;           // ciclo sin bootstrap
            cur = parent;
        }
        return false;                                   // cadena profunda/sin ancla → conservador
    }

    /* Clases sin CodeSource en un loader de confianza: aviso de telemetría, 1 vez por clase. */
    private static final Set<String> TELEMETRY_SEEN =
        ConcurrentHashMap.newKeySet();

    private static void maybeLogInMemoryInTrusted(File log, Class<?> c) {
        try {
            String name = c.getName();
            if (looksSynthetic(name)) return;            // lambda/proxy/accessor/propio = inocente
            if (c.isHidden() || c.isArray() || c.isPrimitive() || c.isSynthetic()) return;
            ProtectionDomain pd = c.getProtectionDomain();
            CodeSource cs = (pd == null) ? null : pd.getCodeSource();
            if (cs != null && cs.getLocation() != null) return;   // con ubicación = estática
            if (!TELEMETRY_SEEN.add(name)) return;       // 1 vez por clase
            ClassLoader cl = c.getClassLoader();
            write(log, "TELEMETRY in-memory-en-loader-confiable · clase=" + name
                + " · loader=" + (cl == null ? "bootstrap" : cl.getClass().getName())
                + " (report-only, sin enforce)");
        } catch (Throwable ignored) { }
    }

    private static boolean looksSynthetic(String n) {
        return n.startsWith("java.") || n.startsWith("javax.") || n.startsWith("jdk.")
            || n.startsWith("sun.") || n.startsWith("com.sun.")
            || n.startsWith("net.fabricmc.") || n.startsWith("org.spongepowered.")
            || n.startsWith("com.jalrinex.")
            || n.contains("$$Lambda") || n.contains("$Proxy") || n.contains("$$")
            || n.contains("GeneratedConstructorAccessor")
            || n.contains("GeneratedMethodAccessor")
            || n.contains("GeneratedSerializationConstructorAccessor")
            || n.contains("/");
    }

    /** true si el ClassLoader parece INYECTADO: su propia clase no tiene ubicación de código
     *  o esa ubicación queda fuera del ecosistema conocido. */
    private static boolean loaderIsInjected(ClassLoader cl) {
        try {
            ProtectionDomain pd = cl.getClass().getProtectionDomain();
            CodeSource cs = (pd == null) ? null : pd.getCodeSource();
            if (cs == null || cs.getLocation() == null) return true;   // sin ubicación = inyectado
            return isOutsideEcosystem(cs.getLocation().toString());
        } catch (Throwable t) { return true; }
    }

    /** Ecosistema conocido: directorio del cliente, runtime, fabric, protocolo {@code jalrinex:},
     *  libraries, Minecraft, el JDK (Eclipse Adoptium/jdk-21) y los jars del propio agente. */
    private static boolean isOutsideEcosystem(String loc) {
        String l = loc.toLowerCase();
        if (l.contains(".ethernalclient")) return false;
        if (l.contains(".runtime")) return false;
        if (l.contains("fabric")) return false;
        if (l.startsWith("jalrinex:")) return false;
        if (l.contains("/libraries/") || l.contains("\\libraries\\")) return false;
        if (l.contains("minecraft")) return false;
        if (l.contains("eclipse adoptium") || l.contains("jdk-21")) return false;    // JDK
        if (l.contains("bigotes-agent") || l.contains("guardian-agent")) return false; // nuestro agente
        return true;                                       // desconocido = inyectado
    }

    private static void writeMarker(String content) {
        File m = MARKER;
        if (m == null) return;
        try {
            File p = m.getParentFile();
            if (p != null && !p.exists()) p.mkdirs();
            try (FileWriter w = new FileWriter(m, false)) { w.write(content); }
        } catch (IOException ignored) { }
    }

    public static synchronized void write(File log, String msg) {
        try {
            File p = log.getParentFile();
            if (p != null && !p.exists()) p.mkdirs();
            try (FileWriter w = new FileWriter(log, true)) {
                w.write(msg);
                w.write(System.lineSeparator());
            }
        } catch (IOException ignored) { /* log best-effort */ }
    }

    private Agent() {}
}
