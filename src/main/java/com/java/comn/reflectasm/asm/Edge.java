package com.java.comn.reflectasm.asm;

import org.objectweb.asm.Label;

class Edge {
    /**
     * Denotes a normal control flow graph edge.
     */
    static final int NORMAL = 0;

    /**
     * Denotes a control flow graph edge corresponding to an exception handler. More precisely any
     * {@code Edge} whose {@code info} is strictly positive corresponds to an exception handler. The
     * actual value of {@code info} is the index, in the {@code ClassWriter} type table, of the
     * exception that is catched.
     */
    static final int EXCEPTION = Integer.MAX_VALUE;

    /**
     * Information about this control flow graph edge. If JSR is set, this information is not used by
     * the core algorithm. If frames are present, this "edge" can be an exception edge and in this
     * case its value is {@link #EXCEPTION}. Otherwise its value is {@link #NORMAL} for normal
     * control flow graph edges, or any strictly positive number for an exception edge (see above).
     */
    int info;

    /**
     * The successor block of the basic block from which this edge originates.
     */
    Label successor;

    /**
     * The next edge in the list of successors of an origin block. See
     * <code>successors in Label</code>.
     */
    Edge next;
}
