/*
 * Runs the packaged agent in child JVMs started with -javaagent, then checks their exit codes and
 * the log files written into the folder given as the agent option. One test defines classes
 * through a custom loader and expects the JVM to be halted with a specific code. The other puts
 * only a version.json on the class path and checks that singleplayer control turns on for one
 * version and stays off for the other.
 */
package com.jalrinex.bigotes.agent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The packaged agent, started with -javaagent in forked JVMs. */
class AgentIT {

    /**
     * A fresh directory per test that holds class-path folders, game folders, log folders and each
     * child's captured output.
     */
    @TempDir
    Path dir;

    /**
     * Builds the java command from the running JDK, passing the agent jar from bigotes.agentJar
     * and the logs folder as its option, then an optional -cp and the remaining arguments. Returns
     * the exit code, and fails the test if the child runs past 60 seconds.
     */
    private int run(Path logs, String classPath, String... rest) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-javaagent:" + System.getProperty("bigotes.agentJar") + "=" + logs));
        if (classPath != null) cmd.addAll(List.of("-cp", classPath));
        cmd.addAll(List.of(rest));
        // stdout and stderr go to a single file named with nanoTime, so several runs within one
        // test do not overwrite each other.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(dir.resolve("out-" + System.nanoTime() + ".txt").toFile()).start();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        return p.exitValue();
    }

    @Test
    void haltsTheJvmWhenAnUnknownLoaderDefinesThreeClasses() throws Exception {
        Path cp = dir.resolve("cp/injected");
        Files.createDirectories(cp);
        for (String n : new String[]{"Payload", "Payload$Loader", "Payload$A", "Payload$B", "Payload$C"}) {
            Files.copy(Path.of(injected.Payload.class.getResource(n + ".class").toURI()), cp.resolve(n + ".class"));
        }
        Path logs = dir.resolve("logs");
        int code = run(logs, dir.resolve("cp").toString(), "injected.Payload");

        // Process exit statuses keep only their low 8 bits, so the expected code is the constant
        // masked with 0xFF.
        assertEquals(233495789 & 0xFF, code);
        String log = Files.readString(logs.resolve("bigotes-agent.log"));
        assertTrue(log.startsWith("=== eth-bigotes-agent FASE2 enforce arrancado"), log);
        assertTrue(log.contains("DETECTED inyeccion in-JVM · classloader=injected.Payload$Loader · clases=3"), log);
        assertTrue(Files.readString(logs.resolve(".guardian-detection")).startsWith("classloader=injected.Payload$Loader;clases=3"));
    }

    @Test
    void registersTheTransformerOnlyForAVersionWithATable() throws Exception {
        // Each version gets its own game folder and log folder. 26.1 is expected to have a name
        // table and 1.8.9 is not.
        for (String version : new String[]{"26.1", "1.8.9"}) {
            Path game = Files.createDirectories(dir.resolve("game-" + version));
            Files.writeString(game.resolve("version.json"), "{\"id\": \"" + version + "\", \"type\": \"release\"}");
            Path logs = dir.resolve("logs-" + version);
            // No main class runs. -version ends the child right after startup, so the logs hold
            // only what the agent writes at startup and at exit.
            assertEquals(0, run(logs, game.toString(), "-version"));
            String log = Files.readString(logs.resolve("bigotes-sp.log"));
            if (version.equals("26.1")) {
                assertTrue(log.contains("control de singleplayer activo · versión 26.1 · transformador registrado"), log);
                assertTrue(log.contains("clases vistas="), log); // stats at JVM exit
            } else {
                assertTrue(log.contains("versión del juego 1.8.9 sin tabla"), log);
                assertFalse(log.contains("transformador registrado"), log);
            }
        }
        // The general agent log is checked only for the 26.1 run.
        assertTrue(new File(dir.resolve("logs-26.1").toFile(), "bigotes-agent.log").isFile());
    }
}
