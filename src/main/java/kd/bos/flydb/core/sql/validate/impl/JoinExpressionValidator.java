package kd.bos.flydb.core.sql.validate.impl;

import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.validate.SqlClause;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * Resolves a JOIN's ON condition against the tables of the join; aggregates are refused.
 */
public class JoinExpressionValidator extends ExpressionValidator {

    public JoinExpressionValidator(SqlValidatorScope joinScope) {
        super(joinScope, SqlKind.AGGREGATE_FUNCTIONS, SqlClause.WHERE);
    }
}
