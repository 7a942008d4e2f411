/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

/** 16×16×16 estados, con la paleta de los que hay y cuántos. */
public class LevelChunkSection {
    private final BlockState[] states = new BlockState[4096];
    private final Map<BlockState, Integer> palette = new HashMap<>();

    public LevelChunkSection() {
        BlockState air = Blocks.AIR.defaultBlockState();
        Arrays.fill(states, air);
        palette.put(air, states.length);
    }

    public BlockState getBlockState(int x, int y, int z) {
        return states[(y << 8) | (z << 4) | x];
    }

    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        int i = (y << 8) | (z << 4) | x;
        BlockState old = states[i];
        states[i] = state;
        palette.merge(old, -1, Integer::sum);
        palette.remove(old, 0);
        palette.merge(state, 1, Integer::sum);
        return old;
    }

    /** Si algún estado de la paleta cumple el predicado. */
    public boolean maybeHas(Predicate<BlockState> predicate) {
        for (BlockState state : palette.keySet()) if (predicate.test(state)) return true;
        return false;
    }

    public boolean hasOnlyAir() {
        return palette.keySet().equals(java.util.Set.of(Blocks.AIR.defaultBlockState()));
    }
}
