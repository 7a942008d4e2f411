/*
 * Tree node for an LDC instruction that pushes a pool constant. The constant lives in cst and is
 * passed unchanged to visitLdcInsn when the node is replayed.
 */
package com.jalrinex.bigotes.shaded.asm.tree;

import com.jalrinex.bigotes.shaded.asm.MethodVisitor;

import java.util.Map;

/**
 * A node that represents an LDC instruction.
 *
 * @see com.jalrinex.bigotes.shaded.asm.tree.AbstractInsnNode#LDC_INSN
 */
public class LdcInsnNode extends AbstractInsnNode {

    /** The constant to be loaded on the stack. This parameter must be a non null {@link Integer},
        a {@link Float}, a {@link Long}, a {@link Double}, a {@link String}, a {@link Type} of
        OBJECT or ARRAY sort for {@code .class} constants, for classes whose version is 49.0, a
        {@link Type} of METHOD sort or a {@link Handle} for MethodType and MethodHandle constants,
        for classes whose version is 51.0, a {@link ConstantDynamic} for a constant dynamic for
        classes whose version is 55.0. */
    public Object cst;

    public LdcInsnNode(final Object value) {
        super(com.jalrinex.bigotes.shaded.asm.Opcodes.LDC);
        // cst is stored as given, and the constructor does not check it against the allowed types.
        this.cst = value;
    }

    @Override
    public int getType() {
        return LDC_INSN;
    }

    @Override
    public void accept(final MethodVisitor methodVisitor) {
        methodVisitor.visitLdcInsn(cst);
        acceptAnnotations(methodVisitor);
    }

    @Override
    public AbstractInsnNode clone(final Map<LabelNode, LabelNode> clonedLabels) {
        // The clone shares the same cst object rather than copying it, and it carries over the
        // annotations. The label map is unused.
        return new LdcInsnNode(cst).cloneAnnotations(this);
    }
}
