/* Sustituto de Fabric Loader para la demo: solo lo que usan el agente, la demo y demomod. */
package net.fabricmc.loader.api.metadata;

public interface ModMetadata {
    String getId();
}
