/*
 * Tree node for MULTIANEWARRAY, which allocates a multi-dimensional array using dimension sizes
 * taken from the operand stack.
 */
package com.jalrinex.bigotes.shaded.asm.tree;

import com.jalrinex.bigotes.shaded.asm.MethodVisitor;

import java.util.Map;

/**
 * A node that represents a MULTIANEWARRAY instruction.
 *
 * @see com.jalrinex.bigotes.shaded.asm.tree.AbstractInsnNode#MULTIANEWARRAY_INSN
 */
public class MultiANewArrayInsnNode extends AbstractInsnNode {

    /**
     * An array type descriptor (see {@link com.jalrinex.bigotes.shaded.asm.Type Type}). Must not be
     * <tt>null</tt>.
     */
    public String desc;

    /** Number of dimensions of the array to allocate. */
    public int dims;

    public MultiANewArrayInsnNode(final String descriptor, final int numDimensions) {
        super(com.jalrinex.bigotes.shaded.asm.Opcodes.MULTIANEWARRAY);
        this.desc = descriptor;
        // For example, desc "[[[I" with dims 2 pops two sizes and creates an int[a][b][] whose
        // innermost arrays stay null. With dims 3 it would fill every level.
        this.dims = numDimensions;
    }

    @Override
    public int getType() {
        return MULTIANEWARRAY_INSN;
    }

    @Override
    public void accept(final MethodVisitor methodVisitor) {
        methodVisitor.visitMultiANewArrayInsn(desc, dims);
        acceptAnnotations(methodVisitor);
    }

    @Override
    public AbstractInsnNode clone(final Map<LabelNode, LabelNode> clonedLabels) {
        // The clone copies both fields and the annotations. No labels are involved, so the map is
        // unused.
        return new MultiANewArrayInsnNode(desc, dims).cloneAnnotations(this);
    }
}
