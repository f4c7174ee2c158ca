/*
 * A ? parameter marker, identified only by its index. It needs no validation and always unparses
 * back to ?. It counts as the same expression as another marker only when their indexes match.
 */
package kd.bos.flydb.core.sql.tree;

import kd.bos.flydb.core.sql.unparse.SqlWriter;
import kd.bos.flydb.core.sql.util.ASTVisitor;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * A ? placeholder; index is its position among the statement's parameters.
 */
public class SqlDynamicParam extends SqlNodeBase {

    private final int index;

    public SqlDynamicParam(SqlParserPosition position, int index) {
        super(position, SqlKind.DYNAMIC_PARAM);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public <T> T accept(ASTVisitor<T> visitor) {
        return visitor.visitSqlDynamicParam(this);
    }

    @Override
    public void validate(SqlValidator validator, SqlValidatorScope scope) {
    }

    @Override
    public void unParse(SqlWriter writer, int leftPrecedence, int rightPrecedence) {
        writer.literal("?");
    }

    @Override
    public boolean equalsOnExpression(SqlNode other) {
        // Position is ignored: two markers with index 2 from different places compare equal, while
        // markers with index 1 and index 2 do not.
        return other instanceof SqlDynamicParam && ((SqlDynamicParam) other).index == index;
    }
}
