/*
 * Compiler-accepted form of Aggregate whose bind rebuilds the node with its input, group columns,
 * aggregate calls and row type unchanged.
 */
package kd.bos.flydb.core.interpreter.bind;

import java.util.List;

import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.rel.Aggregate;
import kd.bos.flydb.core.rel.RelNode;
import kd.bos.flydb.core.sql.type.DataType;

public class BindableAggregate extends Aggregate implements BindableNode {

    public BindableAggregate(RelNode input, List<Integer> groupList, List<AggCall> aggCallList, DataType rowType) {
        super(input, groupList, aggCallList, rowType);
    }

    /**
     * An aggregate holds no expressions, so this is a plain copy.
     */
    @Override
    public BindableNode bind(Context context) {
        // The input is reused as is because RelBinder.bind binds every input before calling this.
        return new BindableAggregate(getInput(0), groupList, aggCallList, getRowType());
    }
}
