/* Sustituto de Fabric API para la demo: solo lo que usan el agente, la demo y demomod. */
package net.fabricmc.fabric.api.event;

/** Un evento: los listeners registrados y el invoker que los llama. */
public abstract class Event<T> {
    protected volatile T invoker;

    public final T invoker() {
        return invoker;
    }

    public abstract void register(T listener);
}
