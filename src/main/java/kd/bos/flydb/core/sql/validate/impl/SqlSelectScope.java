package kd.bos.flydb.core.sql.validate.impl;

import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * The scope of a SELECT: every table of its FROM clause, joined ones included, in leaf order.
 */
public class SqlSelectScope extends ListScope {

    public SqlSelectScope(SqlValidatorScope parent, SqlValidator validator, SqlNode select) {
        super(parent, validator, select);
    }
}
