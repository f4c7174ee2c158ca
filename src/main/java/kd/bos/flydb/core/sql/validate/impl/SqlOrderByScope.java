package kd.bos.flydb.core.sql.validate.impl;

import kd.bos.flydb.core.sql.tree.SqlSelect;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * The scope of ORDER BY items. Lookups go to the parent.
 */
public class SqlOrderByScope extends DelegatingScope {

    public SqlOrderByScope(SqlValidatorScope parent, SqlValidator validator, SqlSelect select) {
        super(parent, validator, select);
    }
}
