/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LivingEntity extends Entity {
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();

    public LivingEntity(EntityType<?> type, ServerLevel level) {
        super(type, level);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    /**
     * The new instance simply replaces any instance of the same effect here. Minecraft's addEffect
     * instead merges the two, keeping the stronger or longer one, and can refuse the effect.
     */
    public void addEffect(MobEffectInstance instance) {
        activeEffects.put(instance.getEffect(), instance);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect) != null;
    }

    @Override
    public void tick() {
        activeEffects.values().removeIf(e -> !e.tick());
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Only id and duration are saved here, while Minecraft also keeps the amplifier and other
        // effect settings.
        List<CompoundTag> effects = new ArrayList<>();
        for (MobEffectInstance e : activeEffects.values()) {
            CompoundTag t = new CompoundTag();
            t.putString("id", e.getEffect().unwrapKey().orElseThrow().identifier().toString());
            t.putInt("duration", e.getDuration());
            effects.add(t);
        }
        tag.putList("active_effects", effects);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        for (CompoundTag t : tag.getList("active_effects")) {
            MobEffect effect = BuiltInRegistries.MOB_EFFECT.getValue(Identifier.parse(t.getString("id")));
            if (effect != null) addEffect(new MobEffectInstance(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect), t.getInt("duration")));
        }
    }
}
