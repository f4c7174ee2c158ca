package kd.bos.flydb.core.sql.operator;

import java.util.List;

import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlCall;
import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlLiteral;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.unparse.SqlSyntax;
import kd.bos.flydb.core.sql.unparse.SqlWriter;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * Base operator: holds name, kind, precedences and the two type inferences. The operand checks do
 * nothing here; subclasses add their own and call super. A higher precedence binds tighter.
 */
public class SqlOperatorImpl implements SqlOperator {

    private final String name;
    private final SqlKind kind;
    private final int leftPrec;
    private final int rightPrec;
    private final OperandTypeInference operandTypeInference;
    private final ReturnTypeInference returnTypeInference;

    /**
     * The associative side gets precedence + 1, so {@code a AND b AND c} needs no parentheses.
     */
    public SqlOperatorImpl(String name, SqlKind kind, int precedence, boolean leftAssoc,
                           OperandTypeInference operandTypeInference, ReturnTypeInference returnTypeInference) {
        this(name, kind, leftAssoc ? precedence : precedence + 1, leftAssoc ? precedence + 1 : precedence,
                operandTypeInference, returnTypeInference);
    }

    public SqlOperatorImpl(String name, SqlKind kind, int leftPrec, int rightPrec,
                           OperandTypeInference operandTypeInference, ReturnTypeInference returnTypeInference) {
        this.name = name;
        this.kind = kind;
        this.leftPrec = leftPrec;
        this.rightPrec = rightPrec;
        this.operandTypeInference = operandTypeInference;
        this.returnTypeInference = returnTypeInference;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public SqlKind getKind() {
        return kind;
    }

    @Override
    public DataType inferReturnType(SqlValidator validator, SqlValidatorScope scope, SqlNode node) {
        // Columns and nested calls get their type recorded whichever operands the inference reads: the runtime
        // needs the type of each.
        for (SqlNode operand : ((SqlCall) node).getOperandList()) {
            if (operand instanceof SqlBasicCall || operand instanceof SqlIdentifier && !((SqlIdentifier) operand).isStar()) {
                validator.inferDataType(operand, scope);
            }
        }
        return returnTypeInference.inferReturnType(validator, scope, node);
    }

    @Override
    public OperandTypeInference getOperandTypeInference() {
        return operandTypeInference;
    }

    @Override
    public void checkOperandCount(SqlValidator validator, SqlValidatorScope scope, SqlNode node) {
    }

    @Override
    public void operandTypeCoercion(SqlValidator validator, SqlValidatorScope scope, SqlNode node) {
    }

    @Override
    public void checkOperandType(SqlValidator validator, SqlValidatorScope scope, SqlNode node) {
    }

    @Override
    public SqlSyntax getSyntax() {
        return SqlSyntax.BINARY;
    }

    /**
     * FUNCTION: {@code name(a, b)}; BINARY: {@code a name b}; PREFIX: {@code name a}; POSTFIX:
     * {@code a name}. An operator call is put in parentheses when a neighbouring operator binds at
     * least as tightly (leftPrec/rightPrec are the precedences of the operators around the call).
     * CAST is written {@code CAST(x AS type)}.
     */
    @Override
    public void unParse(SqlWriter writer, SqlCall call, int leftPrec, int rightPrec) {
        List<SqlNode> operands = call.getOperandList();
        if (getSyntax() == SqlSyntax.FUNCTION) {
            writer.keyword(name);
            SqlWriter.Frame frame = writer.startList(SqlWriter.FrameTypeEnum.FUNCTION, "(", ")");
            if (kind == SqlKind.FUNC_CAST) {
                // operand 1 is the type name as a STRING literal
                operands.get(0).unParse(writer, 0, 0);
                writer.keyword("AS");
                writer.keyword(String.valueOf(operands.get(1).cast(SqlLiteral.class).getValue()));
            } else {
                for (SqlNode operand : operands) {
                    if (operand != null) {
                        writer.sep(",");
                        operand.unParse(writer, 0, 0);
                    }
                }
            }
            writer.endList(frame);
            return;
        }
        boolean paren = leftPrec >= this.leftPrec || rightPrec >= this.rightPrec;
        SqlWriter.Frame frame = null;
        if (paren) {
            frame = writer.startList(SqlWriter.FrameTypeEnum.SIMPLE, "(", ")");
            leftPrec = 0;
            rightPrec = 0;
        }
        switch (getSyntax()) {
            case PREFIX:
                writer.keyword(name);
                operands.get(0).unParse(writer, this.rightPrec, rightPrec);
                break;
            case POSTFIX:
                operands.get(0).unParse(writer, leftPrec, this.leftPrec);
                writer.keyword(name);
                break;
            default:
                operands.get(0).unParse(writer, leftPrec, this.leftPrec);
                writer.keyword(name);
                operands.get(1).unParse(writer, this.rightPrec, rightPrec);
        }
        if (paren) {
            writer.endList(frame);
        }
    }
}
