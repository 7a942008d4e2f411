/*
 * Launches the demo client with the packaged agent and checks the lines it prints. The first run
 * hides demomod's content: its output is split at the last title-screen line into the in-world
 * part and the after-quit part, and then the world backup and the patch and sweep lines in
 * bigotes-sp.log are checked. The second run keeps demomod through -Dbigotes.keep and expects its
 * content to stay whole.
 */
package com.jalrinex.bigotes.agent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The example: the stand-in client with demomod, started with the packaged agent. */
class DemoIT {

    /**
     * A fresh directory per test. Each run gets its own game folder inside it.
     */
    @TempDir
    Path dir;

    /** The lines the example prints for a game folder. */
    private List<String> demo(Path game, String... options) throws Exception {
        // JVM options go before -javaagent and -cp so the child JVM applies them. The game folder
        // is both the agent's option (where bigotes-sp.log and the backups go) and the client's
        // first argument.
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        cmd.addAll(List.of(options));
        cmd.addAll(List.of("-javaagent:" + System.getProperty("bigotes.agentJar") + "=" + game,
                "-cp", System.getProperty("bigotes.demoClassPath"),
                "net.fabricmc.loader.impl.launch.knot.KnotClient", game.toString()));
        // The output file is named after the game folder, so runs with different folders do not
        // collide.
        Path out = dir.resolve("out-" + game.getFileName() + ".txt");
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out.toFile()).start();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        List<String> lines = Files.readAllLines(out);
        // The printed lines are put into the failure message, so a nonzero exit shows how far the
        // client got.
        assertEquals(0, p.exitValue(), lines.toString());
        return lines;
    }

    /**
     * Each expected line must equal one whole printed line. Order and extra lines are not checked.
     */
    private static void assertPrinted(List<String> out, String... lines) {
        for (String line : lines) assertTrue(out.contains(line), line + " not in " + out);
    }

    @Test
    void theLocalWorldRunsWithoutDemomodUntilItIsQuit() throws Exception {
        Path game = dir.resolve("game");
        List<String> out = demo(game);
        // The last title-screen line is taken as the point of quitting the world. If no such line
        // was printed, lastIndexOf returns -1 and subList throws, failing the test.
        int quit = out.lastIndexOf("pantalla: TitleScreen");
        List<String> world = out.subList(0, quit);
        // Inside the world, every probe sees demomod as absent: block, block entity, stacks,
        // entities, effects, creative tab, command, suggestions, repository packs and listeners.
        // The world's own pack list still names demomod and demomod_extra.
        assertPrinted(world, "pantalla: vista del juego", "bloque en 2,64,2: minecraft:air", "altura en 2,2: 64",
                "block entity en 6,64,2: ninguna", "cofre, slot 0: vacío", "inventario, slot 0: vacío",
                "cofre de ender, slot 0: vacío", "entidades: [minecraft:player]", "efectos: [minecraft:speed]",
                "packs cargados por el servidor: [vanilla]", "packs del mundo: [vanilla, demomod, demomod_extra]",
                "efectos al beber la poción de demomod: [minecraft:speed, demomod:glow]",
                "efectos 3 s después: [minecraft:speed]", "demomod:ruby activo: false", "pestaña demomod:gems: []",
                "/demomod se puede usar: false", "/give @s demomod:ruby: Id desconocido: demomod:ruby",
                "sugerencias de /give @s r: []", "packs del repositorio: [vanilla, demomod]",
                "listener de demomod (/demomod registrado): false", "handler de demomod (ofrece demomod_extra): false");
        // The same probes run after quitting must see the mod's content again, because the guard
        // is disarmed.
        assertPrinted(out.subList(quit, out.size()), "demomod:ruby activo: true",
                "pestaña demomod:gems: [1 demomod:ruby, 1 demomod:ruby_block]", "/demomod se puede usar: true",
                "/give @s demomod:ruby: Se necesita un jugador",
                "sugerencias de /give @s r: [demomod:ruby, demomod:ruby_block]",
                "packs del repositorio: [demomod_extra, vanilla, demomod]",
                "listener de demomod (/demomod registrado): true", "handler de demomod (ofrece demomod_extra): true");
        // The hot sweep first copies the world folder to sp-backups/<levelId> under the game
        // folder, and here the level id is demo.
        assertTrue(Files.isRegularFile(game.resolve("sp-backups/demo/level.dat")));

        String log = Files.readString(game.resolve("bigotes-sp.log"));
        // Each entry must appear as a substring of the log. They cover the patched classes, the
        // number of neutralizable handlers, and the counts from the hot sweep and the chunk-load
        // stripping.
        for (String patched : new String[]{"clase net/minecraft/client/Minecraft parcheada",
                "clase net/minecraft/resources/Identifier parcheada", "clase net/minecraft/world/flag/FeatureElement parcheada",
                "Event de Fabric API parcheado", "ArrayBackedEvent de Fabric API parcheado",
                "clase net/minecraft/world/level/chunk/ChunkAccess parcheada",
                "clase net/minecraft/world/level/chunk/LevelChunk parcheada", "clase net/minecraft/world/item/ItemStack parcheada",
                "clase net/minecraft/client/gui/screens/worldselection/WorldOpenFlows parcheada",
                "neutralizables: net/minecraft/server/packs/repository/ServerPacksSource · 1 handler(s)",
                "clase net/minecraft/server/MinecraftServer parcheada",
                "clase net/minecraft/server/packs/resources/MultiPackResourceManager parcheada",
                "clase com/mojang/brigadier/tree/CommandNode parcheada",
                "clase net/minecraft/world/item/CreativeModeTab$ItemDisplayBuilder parcheada",
                "clase net/minecraft/commands/SharedSuggestionProvider parcheada",
                "barrido en caliente: 0 bloques en 0 chunks · 1 entidades · 0 items de inventario quitados",
                "bloques quitados=2 en 1 chunks · block entities quitadas=1"}) {
            assertTrue(log.contains(patched), patched + " not in " + log);
        }
    }

    @Test
    void keepingDemomodLeavesItWhole() throws Exception {
        // The launcher reads bigotes.keep into the KeepList, so the demomod namespace counts as
        // vanilla and nothing of it is hidden or removed.
        List<String> out = demo(dir.resolve("kept"), "-Dbigotes.keep=demomod");
        // The same probes as the hidden run now report the mod's block, block entity, chest stack,
        // entities, lasting effect and packs, and a /give that succeeds.
        assertPrinted(out, "bloque en 2,64,2: demomod:ruby_block", "block entity en 6,64,2: demomod:crystal",
                "cofre, slot 0: 5 demomod:ruby", "entidades: [minecraft:player, demomod:sprite, minecraft:item]",
                "efectos 3 s después: [demomod:glow, minecraft:speed]",
                "packs cargados por el servidor: [vanilla, demomod, demomod_extra]",
                "/give @s demomod:ruby: Se ha dado 1 [demomod:ruby]", "packs del repositorio: [demomod_extra, vanilla, demomod]");
    }
}
