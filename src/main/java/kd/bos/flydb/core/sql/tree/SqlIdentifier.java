/*
 * Holds a dotted name as a list of parts, copied at construction with case preserved. isStar and
 * getSimple both read only the last part, so * and t.* both count as stars. Expression equality
 * compares the parts pairwise, ignoring case. toString joins the parts with dots.
 */
package kd.bos.flydb.core.sql.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.flydb.core.sql.unparse.SqlWriter;
import kd.bos.flydb.core.sql.util.ASTVisitor;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * A name of one or more parts, as typed (case kept). A last part "*" makes it a star.
 */
public class SqlIdentifier extends SqlNodeBase {

    private final List<String> names;

    public SqlIdentifier(SqlParserPosition position, List<String> names) {
        super(position, SqlKind.IDENTIFIER);
        // Copied so that later changes to the caller's list do not reach this node; getNames still
        // returns the internal list itself.
        this.names = new ArrayList<>(names);
    }

    public static SqlIdentifier createStar(SqlParserPosition position) {
        return new SqlIdentifier(position, Collections.singletonList("*"));
    }

    public List<String> getNames() {
        return names;
    }

    public String getLast() {
        // An empty names list makes this throw IndexOutOfBoundsException.
        return names.get(names.size() - 1);
    }

    /**
     * The name of a single-part identifier (for several parts, the last one).
     */
    public String getSimple() {
        return getLast();
    }

    public boolean isStar() {
        // The constant comes first, so a null last part gives false instead of throwing.
        return "*".equals(getLast());
    }

    @Override
    public <T> T accept(ASTVisitor<T> visitor) {
        return visitor.visitSqlIdentifier(this);
    }

    @Override
    public void validate(SqlValidator validator, SqlValidatorScope scope) {
    }

    @Override
    public void unParse(SqlWriter writer, int leftPrecedence, int rightPrecedence) {
        writer.identifier(names);
    }

    /**
     * Same parts, case ignored.
     */
    @Override
    public boolean equalsOnExpression(SqlNode other) {
        if (!(other instanceof SqlIdentifier)) {
            return false;
        }
        List<String> otherNames = ((SqlIdentifier) other).names;
        // Part counts must match, so t.a and a are not equal even though their last parts match.
        if (otherNames.size() != names.size()) {
            return false;
        }
        for (int i = 0; i < names.size(); i++) {
            // Comparison ignores case, so T.Name equals t.NAME.
            if (!names.get(i).equalsIgnoreCase(otherNames.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        // Parts are joined without quoting; for example, parts t and a give t.a.
        return String.join(".", names);
    }
}
