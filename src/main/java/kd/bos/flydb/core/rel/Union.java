/*
 * Relational node for UNION over a list of inputs. Its row type is whatever the caller passes in
 * and is not derived from the inputs. replaceInput writes into the given list in place, so that
 * list must be mutable.
 */
package kd.bos.flydb.core.rel;

import java.util.List;

import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.type.DataType;

public class Union extends SetOP{


    private List<RelNode> inputs;

    private DataType dataType;

    public Union(List<RelNode> inputs, DataType dataType, boolean all) {
        super(SqlKind.UNION, all);
        this.inputs = inputs;
        this.dataType = dataType;
    }

    @Override
    public DataType getRowType() {
        return dataType;
    }

    @Override
    public RelNode getInput(int i) {
        return this.inputs.get(i);
    }

    @Override
    public List<RelNode> getInputList() {
        return inputs;
    }

    @Override
    public void replaceInput(int i, RelNode input) {
        inputs.set(i, input);
    }
}
