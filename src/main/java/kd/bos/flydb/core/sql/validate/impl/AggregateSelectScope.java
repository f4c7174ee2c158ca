package kd.bos.flydb.core.sql.validate.impl;

import kd.bos.flydb.core.sql.tree.SqlSelect;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * The select-list scope of an aggregate query; its presence switches the select list and ORDER BY
 * to aggregate validation. Lookups go to the parent.
 */
public class AggregateSelectScope extends DelegatingScope {

    public AggregateSelectScope(SqlValidatorScope parent, SqlValidator validator, SqlSelect select) {
        super(parent, validator, select);
    }
}
