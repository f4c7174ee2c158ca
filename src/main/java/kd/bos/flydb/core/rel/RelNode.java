package kd.bos.flydb.core.rel;

import java.util.List;

import kd.bos.flydb.core.sql.type.DataType;

/**
 * A relational operator. Implementations keep identity equality: translators key maps by node.
 */
public interface RelNode {

    DataType getRowType();

    RelNode getInput(int i);

    List<RelNode> getInputList();

    void replaceInput(int i, RelNode input);

    default <T> T cast(Class<T> clazz) {
        return clazz.cast(this);
    }
}
