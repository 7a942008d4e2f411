/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/** Los chunks del nivel: los guardados se cargan al abrirlo y los que faltan se generan planos. */
public class ServerChunkCache {
    private final Path dir;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    public ServerChunkCache(Path dir) throws IOException {
        this.dir = dir;
        if (!Files.isDirectory(dir)) return;
        try (Stream<Path> files = Files.list(dir)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                LevelChunk chunk = LevelChunk.read(CompoundTag.read(f));
                chunks.put(key(chunk.getPos().x(), chunk.getPos().z()), chunk);
            }
        }
    }

    private static long key(int x, int z) {
        return ((long) x << 32) ^ (z & 0xffffffffL);
    }

    /** El chunk si está cargado; si no, {@code null}. */
    public LevelChunk getChunkNow(int x, int z) {
        return chunks.get(key(x, z));
    }

    /** El chunk, generado (piedra de y=60 a y=63) si no existía. */
    public LevelChunk getChunk(int x, int z) {
        return chunks.computeIfAbsent(key(x, z), k -> {
            LevelChunk chunk = new LevelChunk(x, z);
            for (int bx = 0; bx < 16; bx++)
                for (int bz = 0; bz < 16; bz++)
                    for (int y = 60; y < 64; y++)
                        chunk.setBlockState(new BlockPos(x * 16 + bx, y, z * 16 + bz), Blocks.STONE.defaultBlockState());
            return chunk;
        });
    }

    /** Escribe los chunks con cambios sin guardar. */
    public void save() throws IOException {
        for (LevelChunk chunk : chunks.values()) {
            if (chunk.tryMarkSaved()) chunk.write().write(dir.resolve("c." + chunk.getPos().x() + "." + chunk.getPos().z() + ".json"));
        }
    }
}
