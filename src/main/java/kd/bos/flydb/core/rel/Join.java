package kd.bos.flydb.core.rel;

import kd.bos.flydb.core.rex.RexNode;
import kd.bos.flydb.core.sql.tree.SqlJoinType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;

/**
 * Input 0 is the left side, input 1 the right; the row is the left fields then the right ones.
 */
public class Join extends AbstractRelNode {

    public final SqlJoinType joinType;

    public final RexNode condition;

    public Join(RelNode left, RelNode right, SqlJoinType joinType, RexNode condition) {
        super(DataTypeFactory.instance.buildJoinType(left.getRowType(), right.getRowType()), left, right);
        this.joinType = joinType;
        this.condition = condition;
    }
}
