/* Mod de ejemplo para la demo: un poco de cada contenido que el control de singleplayer quita. */
package com.example.demomod;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class Sprite extends LivingEntity {
    public Sprite(EntityType<Sprite> type, ServerLevel level) {
        super(type, level);
    }
}
