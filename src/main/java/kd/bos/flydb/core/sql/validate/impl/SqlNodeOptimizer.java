package kd.bos.flydb.core.sql.validate.impl;

import kd.bos.flydb.core.sql.tree.SqlNode;

/**
 * Tree optimizations run before a query is registered; none is needed yet, so the tree is returned as is.
 */
public class SqlNodeOptimizer {

    public static final SqlNodeOptimizer instance = new SqlNodeOptimizer();

    public SqlNode optimize(SqlNode node) {
        return node;
    }
}
