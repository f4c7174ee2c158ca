package kd.bos.flydb.core.sql.validate.impl;

import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlOrderBy;
import kd.bos.flydb.core.sql.tree.SqlSelect;
import kd.bos.flydb.core.sql.util.ASTTraver;

/**
 * Marks its collector when an expression holds an aggregate call. Subqueries are not entered: their
 * aggregates do not make the outer query aggregate.
 */
public class AggFinder extends ASTTraver {

    private final HasContainerAggCall collector;

    public AggFinder(HasContainerAggCall collector) {
        this.collector = collector;
    }

    @Override
    public SqlNode visitSqlBasicCall(SqlBasicCall n) {
        if (n.getKind().isBelong(SqlKind.AGGREGATE_FUNCTIONS)) {
            collector.agg = true;
            return n;
        }
        return super.visitSqlBasicCall(n);
    }

    @Override
    public SqlNode visitSqlSelect(SqlSelect n) {
        return n;
    }

    @Override
    public SqlNode visitSqlOrderBy(SqlOrderBy n) {
        return n;
    }

    public static class HasContainerAggCall {
        private boolean agg;

        public boolean isAgg() {
            return agg;
        }
    }
}
