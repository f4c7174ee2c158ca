package kd.bos.flydb.core.rex;

import java.util.ArrayList;
import java.util.List;

import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.type.DataType;

/**
 * A list of expressions that is itself an expression (IN lists, CASE branches, project lists).
 */
public class RexNodeList extends ArrayList<RexNode> implements RexNode {

    public RexNodeList() {
    }

    public RexNodeList(int capacity) {
        super(capacity);
    }

    public RexNodeList(List<RexNode> nodes) {
        super(nodes);
    }

    @Override
    public DataType getType() {
        return null;
    }

    @Override
    public SqlKind getKind() {
        return SqlKind.NODE_LIST;
    }
}
