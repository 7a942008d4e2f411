/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.world.level.levelgen;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;

import java.util.Set;

/** La altura del primer hueco sobre el bloque más alto de cada columna. */
public class Heightmap {
    public enum Types { WORLD_SURFACE }

    private final int[] heights = new int[256];

    public int getFirstAvailable(int x, int z) {
        return heights[((z & 15) << 4) | (x & 15)];
    }

    /** Calcula de nuevo esos tipos de alturas del chunk. */
    public static void primeHeightmaps(ChunkAccess chunk, Set<Types> types) {
        int top = chunk.getMinY() + chunk.getSections().length * 16;
        for (Types type : types) {
            Heightmap map = new Heightmap();
            for (int x = 0; x < 16; x++)
                for (int z = 0; z < 16; z++) {
                    int y = top - 1;
                    int bx = chunk.getPos().x() * 16 + x, bz = chunk.getPos().z() * 16 + z;
                    while (y >= chunk.getMinY() && chunk.getBlockState(new BlockPos(bx, y, bz)).getBlock() == Blocks.AIR) y--;
                    map.heights[(z << 4) | x] = y + 1;
                }
            chunk.setHeightmap(type, map);
        }
    }
}
