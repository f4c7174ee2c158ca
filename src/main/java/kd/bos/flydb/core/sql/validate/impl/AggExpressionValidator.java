/*
 * Adds aggregate rules to the plain expression check, and those rules depend on where the visit
 * is. aggKind marks the aggregate call whose operands are being visited. It is set before the
 * superclass visits the call and cleared in a finally, so identifiers visited meanwhile count as
 * aggregated and a second aggregate inside throws. A non-aggregate call outside any aggregate is
 * first resolved by a separate ExpressionValidator and accepted whole if it equals a GROUP BY
 * item; otherwise its parts are checked one by one.
 */
package kd.bos.flydb.core.sql.validate.impl;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.validate.SqlClause;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * Validates the select list, HAVING and ORDER BY of an aggregate query. Accepted: expressions equal
 * to a GROUP BY item, aggregate calls (not nested; {@code *} only inside COUNT, kept as the star
 * identifier), literals and parameters. A column outside both is refused.
 */
public class AggExpressionValidator extends ExpressionValidator {

    private final SqlValidatorScope scope;
    private final SqlNodeList groupBy;
    private final SqlClause clause;
    /**
     * Kind of the aggregate call being visited, null outside one.
     */
    private SqlKind aggKind;

    public AggExpressionValidator(SqlValidatorScope scope, SqlNodeList groupBy, SqlClause clause) {
        super(scope, null, clause, true, true);
        this.scope = scope;
        this.groupBy = groupBy;
        this.clause = clause;
    }

    @Override
    public SqlNode visitSqlIdentifier(SqlIdentifier n) {
        if (n.isStar()) {
            if (aggKind != SqlKind.FUNC_COUNT) {
                throw Exceptions.of(ErrorCode.SyntaxError, n.getPosition(), n.toString());
            }
            return n;
        }
        SqlNode resolved = super.visitSqlIdentifier(n);
        // With no GROUP BY, isGroupItem is always false. So in SELECT x, COUNT(*) FROM t the bare
        // x is refused, while the star inside COUNT passes.
        if (aggKind == null && !isGroupItem(resolved)) {
            throw Exceptions.of(ErrorCode.UnsupportedFeature, n.getPosition(), n + " is neither grouped nor aggregated");
        }
        return resolved;
    }

    @Override
    public SqlNode visitSqlBasicCall(SqlBasicCall n) {
        if (n.getKind().isBelong(SqlKind.AGGREGATE_FUNCTIONS)) {
            if (aggKind != null) {
                throw Exceptions.of(ErrorCode.UnsupportedOperator, n.getOperator().name(), clause);
            }
            aggKind = n.getKind();
            try {
                return super.visitSqlBasicCall(n);
            } finally {
                aggKind = null;
            }
        }
        if (aggKind == null && groupBy != null && n.getKind() != SqlKind.AS) {
            // A fresh validator without these group checks resolves the whole call, so GROUP BY a
            // + b accepts a + b even though a alone is not grouped.
            SqlNode resolved = new ExpressionValidator(scope, null, clause, true, true).validate(n);
            if (isGroupItem(resolved)) {
                return resolved;
            }
        }
        return super.visitSqlBasicCall(n);
    }

    private boolean isGroupItem(SqlNode node) {
        if (groupBy != null) {
            for (SqlNode item : groupBy) {
                if (item.equalsOnExpression(node)) {
                    return true;
                }
            }
        }
        return false;
    }
}
