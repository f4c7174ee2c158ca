/*
 * Holds a condition over one input, reusing its row type; a null input throws.
 */
package kd.bos.flydb.core.rel;

import kd.bos.flydb.core.rex.RexNode;

public class Filter extends AbstractRelNode {

    public final RexNode condition;

    public Filter(RelNode input, RexNode condition) {
        super(input.getRowType(), input);
        this.condition = condition;
    }
}
