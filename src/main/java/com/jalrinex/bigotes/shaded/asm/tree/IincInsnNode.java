/*
 * Tree node for an IINC instruction, which adds a constant to an int local variable. It keeps both
 * operands in public fields and replays them to a MethodVisitor.
 */
package com.jalrinex.bigotes.shaded.asm.tree;

import com.jalrinex.bigotes.shaded.asm.MethodVisitor;

import java.util.Map;

/**
 * A node that represents an IINC instruction.
 *
 * @see com.jalrinex.bigotes.shaded.asm.tree.AbstractInsnNode#IINC_INSN
 */
public class IincInsnNode extends AbstractInsnNode {

    /** Index of the local variable to be incremented. */
    public int var;

    /** Amount to increment the local variable by. */
    public int incr;

    public IincInsnNode(final int varIndex, final int incr) {
        super(com.jalrinex.bigotes.shaded.asm.Opcodes.IINC);
        this.var = varIndex;
        this.incr = incr;
    }

    @Override
    public int getType() {
        return IINC_INSN;
    }

    @Override
    public void accept(final MethodVisitor methodVisitor) {
        // Emits the instruction first, then any annotations attached to it.
        methodVisitor.visitIincInsn(var, incr);
        acceptAnnotations(methodVisitor);
    }

    @Override
    public AbstractInsnNode clone(final Map<LabelNode, LabelNode> clonedLabels) {
        // No labels are involved, so the clone map is unused. Annotations are carried over through
        // cloneAnnotations.
        return new IincInsnNode(var, incr).cloneAnnotations(this);
    }
}
