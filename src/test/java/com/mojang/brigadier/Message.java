package com.mojang.brigadier;

/** Test stand-in of Brigadier's Message: only what SpGuard.checkCommandId builds. */
public interface Message {
    String getString();
}
