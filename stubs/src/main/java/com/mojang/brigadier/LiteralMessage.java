/* Sustituto de Brigadier para la demo: solo lo que usan el juego sustituto y el agente. */
package com.mojang.brigadier;

public class LiteralMessage implements Message {
    private final String text;

    public LiteralMessage(String text) {
        this.text = text;
    }

    @Override
    public String getString() {
        return text;
    }
}
