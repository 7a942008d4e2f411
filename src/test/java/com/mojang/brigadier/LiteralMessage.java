package com.mojang.brigadier;

/** Test stand-in of Brigadier's LiteralMessage. */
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
