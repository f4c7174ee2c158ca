package kd.bos.flydb.core.interpreter.bind;

import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.rel.RelNode;

/**
 * A node the compiler accepts. Every input of a bindable node is bindable too.
 */
public interface BindableNode extends RelNode {

    /**
     * Returns a copy of this node (same inputs) with the statement's parameter values in place of
     * its ? placeholders.
     */
    BindableNode bind(Context context);
}
