package kd.bos.flydb.core.sql.validate.impl;

import kd.bos.flydb.core.sql.tree.SqlJoin;
import kd.bos.flydb.core.sql.validate.SqlValidator;

/**
 * A JOIN; its row type is the left side's fields followed by the right side's.
 */
public class JoinNamespace extends DelegateNamespace {

    private final SqlJoin join;

    public JoinNamespace(SqlValidator validator, SqlJoin join) {
        super(validator, join);
        this.join = join;
    }

    @Override
    public void validate() {
        dataType = validator.getTypeFactory().buildJoinType(
                validator.getNamespace(join.getOperand(0)).getDataType(),
                validator.getNamespace(join.getOperand(3)).getDataType());
    }
}
