/*
 * Compiler-accepted form of Filter; bind returns a new filter over the same input whose condition
 * has its placeholders replaced by RelBinder.bindRex.
 */
package kd.bos.flydb.core.interpreter.bind;

import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.rel.Filter;
import kd.bos.flydb.core.rel.RelNode;
import kd.bos.flydb.core.rex.RexNode;

public class BindableFilter extends Filter implements BindableNode {

    public BindableFilter(RelNode input, RexNode condition) {
        super(input, condition);
    }

    @Override
    public BindableNode bind(Context context) {
        return new BindableFilter(getInput(0), RelBinder.bindRex(condition, context));
    }
}
