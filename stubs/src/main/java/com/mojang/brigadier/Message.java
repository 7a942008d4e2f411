/* Sustituto de Brigadier para la demo: solo lo que usan el juego sustituto y el agente. */
package com.mojang.brigadier;

public interface Message {
    String getString();
}
