package kd.bos.flydb.core.sql.validate.impl;

import kd.bos.flydb.core.sql.tree.SqlShow;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * The scope of a SHOW statement's WHERE: the one metadata table.
 */
public class ShowScope extends ListScope {

    public ShowScope(SqlValidatorScope parent, SqlValidator validator, SqlShow show) {
        super(parent, validator, show);
    }
}
