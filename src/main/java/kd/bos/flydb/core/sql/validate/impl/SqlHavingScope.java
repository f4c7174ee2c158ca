package kd.bos.flydb.core.sql.validate.impl;

import kd.bos.flydb.core.sql.tree.SqlSelect;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * The scope of HAVING. Lookups go to the parent.
 */
public class SqlHavingScope extends DelegatingScope {

    public SqlHavingScope(SqlValidatorScope parent, SqlValidator validator, SqlSelect select) {
        super(parent, validator, select);
    }
}
