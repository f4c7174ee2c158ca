/*
 * Compiler-accepted form of Join; bind keeps both inputs and the join type and replaces
 * placeholders in the condition only.
 */
package kd.bos.flydb.core.interpreter.bind;

import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.rel.Join;
import kd.bos.flydb.core.rel.RelNode;
import kd.bos.flydb.core.rex.RexNode;
import kd.bos.flydb.core.sql.tree.SqlJoinType;

public class BindableJoin extends Join implements BindableNode {

    public BindableJoin(RelNode left, RelNode right, SqlJoinType joinType, RexNode condition) {
        super(left, right, joinType, condition);
    }

    @Override
    public BindableNode bind(Context context) {
        // A null condition stays null through bindRex.
        return new BindableJoin(getInput(0), getInput(1), joinType, RelBinder.bindRex(condition, context));
    }
}
