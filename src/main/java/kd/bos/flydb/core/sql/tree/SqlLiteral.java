/*
 * Holds one literal value of a SQL syntax tree together with its data type, and writes it back as
 * SQL text through a SqlWriter. Two literals match in equals, hashCode and equalsOnExpression only
 * when both value and type agree. Validation does nothing, and visitors are dispatched to
 * visitSqlLiteral.
 */
package kd.bos.flydb.core.sql.tree;

import com.google.common.base.Objects;

import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.SqlTypeName;
import kd.bos.flydb.core.sql.unparse.SqlWriter;
import kd.bos.flydb.core.sql.util.ASTVisitor;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

public class SqlLiteral extends SqlNodeBase {

    private Object value;
    private DataType dataType;

    /**
     * Without an explicit type, the literal is typed as the factory's shared string type, which is
     * also what createSymbol relies on.
     */
    public SqlLiteral(SqlParserPosition position, Object value) {
        super(position, SqlKind.LITERAL);
        this.value = value;
        this.dataType = DataTypeFactory.instance.buildString();
    }

    public SqlLiteral(SqlParserPosition position, Object value, DataType dataType) {
        super(position, SqlKind.LITERAL);
        this.value = value;
        this.dataType = dataType;
    }

    public Object getValue() {
        return value;
    }

    public DataType getDataType() {
        return dataType;
    }

    public static SqlLiteral createSymbol(String name, SqlParserPosition position) {
        return new SqlLiteral(position, name);
    }

    @Override
    public void validate(SqlValidator validator, SqlValidatorScope scope) {
    }

    @Override
    public <T> T accept(ASTVisitor<T> visitor) {
        return visitor.visitSqlLiteral(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        SqlLiteral that = (SqlLiteral) o;
        // Either side may be null; Guava's Objects.equal treats two nulls as equal.
        return Objects.equal(this.value, that.value)
                && Objects.equal(this.dataType, that.dataType);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.value, this.dataType);
    }

    @Override
    public boolean equalsOnExpression(SqlNode other) {
        return this.equals(other);
    }

    @Override
    public void unParse(SqlWriter writer, int leftPrecedence, int rightPrecedence) {
        SqlTypeName typeName = dataType.getTypeName();
        // Output depends on the declared type, not on the Java class of the value.
        switch (typeName) {
            case BOOLEAN:
                if (value == null) {
                    writer.keyword("UNKNOWN");
                } else {
                    // Parsing is case-insensitive and only the text true gives TRUE, so "True"
                    // prints TRUE while 1 or "yes" prints FALSE.
                    boolean b = Boolean.parseBoolean(String.valueOf(value));
                    writer.keyword(b ? "TRUE" : "FALSE");
                }
                break;
            case NULL:
                writer.keyword("NULL");
                break;
            case STRING:
                // Quoting and escaping of the text are left to the writer's dialect.
                writer.literal(writer.getDialect().quoteStringLiteral(String.valueOf(value)));
                break;
            case INT:
            case LONG:
            case DECIMAL:
                // Numeric literals are not rendered by this method; reaching this case raises the
                // unparse error naming the type.
                throw Exceptions.unParse.unexpected(typeName);
            case TIME:
            case DATE:
            case DATETIME:
                // The dialect formats date and time literals entirely, receiving this literal and
                // both precedences.
                writer.getDialect().unParseDateTimeLiteral(writer, this, leftPrecedence, rightPrecedence);
                break;
            default:
                // Remaining type names, such as UNKNOWN, print the value's string form unchanged.
                writer.literal(String.valueOf(value));
        }
    }

    @Override
    public String toString() {
        // Gives a visible marker for a null value instead of failing on value.toString().
        if (value == null) {
            return "[NULL]";
        }
        return value.toString();
    }

}
