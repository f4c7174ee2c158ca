/*
 * Union node for the interpreter's binding step, carrying its input list, row type and the all
 * flag.
 */
package kd.bos.flydb.core.interpreter.bind;

import java.util.List;

import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.rel.RelNode;
import kd.bos.flydb.core.rel.Union;
import kd.bos.flydb.core.sql.type.DataType;

public class BindableUnion extends Union implements BindableNode {

    public BindableUnion(List<RelNode> inputs, DataType rowType, boolean all) {
        super(inputs, rowType, all);
    }

    @Override
    public BindableNode bind(Context context) {
        // Binding builds a new node from the same inputs, row type and all flag; the context is
        // not used.
        return new BindableUnion(this.getInputList(), this.getRowType(), this.all);
    }
}
