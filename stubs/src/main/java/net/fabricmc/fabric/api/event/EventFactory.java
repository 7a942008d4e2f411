/* Sustituto de Fabric API para la demo: solo lo que usan el agente, la demo y demomod. */
package net.fabricmc.fabric.api.event;

import net.fabricmc.fabric.impl.base.event.ArrayBackedEvent;

import java.util.function.Function;

public final class EventFactory {
    private EventFactory() {
    }

    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        return new ArrayBackedEvent<>(type, invokerFactory);
    }
}
