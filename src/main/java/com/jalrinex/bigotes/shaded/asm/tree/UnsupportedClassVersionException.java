/*
 * Unchecked exception with no fields or constructors beyond the default.
 */
package com.jalrinex.bigotes.shaded.asm.tree;

public class UnsupportedClassVersionException extends RuntimeException {
    /** The serial version id of this class. */
    private static final long serialVersionUID = -3502347765891805831L;
}
