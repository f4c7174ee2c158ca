package kd.bos.flydb.core.sql.validate.impl;

import kd.bos.flydb.core.sql.tree.SqlSelect;
import kd.bos.flydb.core.sql.validate.SqlValidator;

/**
 * A SELECT; its row type is set by validateSqlSelect. Validated once: a subquery can be reached again
 * when its enclosing expression is validated.
 */
public class SelectNamespace extends DelegateNamespace {

    private final SqlSelect select;
    private boolean validated;

    public SelectNamespace(SqlValidator validator, SqlSelect select) {
        super(validator, select);
        this.select = select;
    }

    @Override
    public void validate() {
        if (!validated) {
            validated = true;
            validator.validateSqlSelect(select);
        }
    }
}
