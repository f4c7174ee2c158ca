package kd.bos.flydb.core.rel;

import java.util.ArrayList;
import java.util.List;

import kd.bos.flydb.core.sql.type.DataType;

/**
 * Holds the inputs (null ones left out) and the row type of a node.
 */
abstract class AbstractRelNode implements RelNode {

    private final List<RelNode> inputs = new ArrayList<>(2);

    private final DataType rowType;

    AbstractRelNode(DataType rowType, RelNode... inputs) {
        this.rowType = rowType;
        for (RelNode input : inputs) {
            if (input != null) {
                this.inputs.add(input);
            }
        }
    }

    @Override
    public DataType getRowType() {
        return rowType;
    }

    /**
     * Null when the node has no input at that position (a Project without FROM).
     */
    @Override
    public RelNode getInput(int i) {
        return i < inputs.size() ? inputs.get(i) : null;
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
