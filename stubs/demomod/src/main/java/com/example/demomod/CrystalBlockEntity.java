/* Mod de ejemplo para la demo: un poco de cada contenido que el control de singleplayer quita. */
package com.example.demomod;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Un cristal que guarda su carga. */
public class CrystalBlockEntity extends BlockEntity {
    private int charge = 7;

    public CrystalBlockEntity(BlockPos pos, BlockState state) {
        super(DemoMod.CRYSTAL_ENTITY, pos, state);
    }

    @Override
    protected void loadAdditional(CompoundTag tag) {
        charge = tag.getInt("charge");
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        tag.putInt("charge", charge);
    }
}
