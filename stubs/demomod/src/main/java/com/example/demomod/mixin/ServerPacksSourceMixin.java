/* Mod de ejemplo para la demo: un poco de cada contenido que el control de singleplayer quita. */
package com.example.demomod.mixin;

import net.minecraft.server.packs.BuiltInPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.ServerPacksSource;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import java.util.function.Consumer;

/** El proveedor del pack {@code demomod_extra}: lo ofrece junto al pack vanilla. */
@Mixin(ServerPacksSource.class)
public abstract class ServerPacksSourceMixin {

    @Inject(method = "loadPacks", at = @At("HEAD"))
    private void addExtraPack(Consumer<Pack> out, CallbackInfo ci) {
        out.accept(new Pack("demomod_extra", new BuiltInPackResources("demomod_extra")));
    }
}
