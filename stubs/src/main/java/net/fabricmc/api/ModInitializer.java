/* Sustituto de Fabric Loader para la demo: solo lo que usan el agente, la demo y demomod. */
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
