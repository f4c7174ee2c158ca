/*
 * Builds one shared operator per SqlKind in a static block and returns them through of(kind);
 * function names go through FunctionDefinition.lookup instead. Arithmetic kinds share a return
 * rule that takes the higher-precision type of both operands. Sort endings return operand 0's
 * type. LIKE, IS NULL, AND, OR and NOT use the binary-operator return type. SimpleOperator
 * supplies left-associative operators with a fixed syntax and a name taken from the kind's
 * spelling.
 */
package kd.bos.flydb.core.sql.operator;

import java.util.EnumMap;
import java.util.Map;

import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.unparse.SqlSyntax;

/**
 * Shared operator instances by kind, and function lookup.
 */
public final class SqlOperators {

    /**
     * Types both operands and lets type coercion choose the more precise number type, so PLUS,
     * MINUS, TIMES, DIVIDE and MOD all follow one rule.
     */
    private static final ReturnTypeInference ARITHMETIC_RETURN_TYPE = (validator, scope, node) -> {
        SqlBasicCall call = node.cast(SqlBasicCall.class);
        return validator.getTypeCoercion().higherPrecision4NumberType(
                validator.inferDataType(call.getOperand(0), scope), validator.inferDataType(call.getOperand(1), scope));
    };

    /**
     * Sort-item endings keep the type of the expression they follow.
     */
    private static final ReturnTypeInference OPERAND_0_TYPE = (validator, scope, node) ->
            validator.inferDataType(node.cast(SqlBasicCall.class).getOperand(0), scope);

    /**
     * Filled only in the static block and read by of(). Entries are keyed by getKind(), so
     * registering a kind twice keeps the last operator.
     */
    private static final Map<SqlKind, SqlOperator> OPERATORS = new EnumMap<>(SqlKind.class);

    static {
        register(new SqlAsOperator());
        register(new SqlCaseOperator());
        // Adds the CAST function under its own kind, so it can also be found through of().
        register(FunctionDefinition.lookup("CAST"));
        register(SqlUnaryOperator.operator);
        for (SqlKind kind : new SqlKind[]{SqlKind.PLUS, SqlKind.MINUS, SqlKind.TIMES, SqlKind.DIVIDE, SqlKind.MOD}) {
            register(new SqlBinaryOperator(kind.getName(), kind, OperandTypeInferences.FIRST_KNOWN, ARITHMETIC_RETURN_TYPE));
        }
        for (SqlKind kind : SqlKind.COMPARISON_KINDS) {
            register(new SqlComparisonOperator(kind.getName(), kind));
        }
        for (SqlKind kind : SqlKind.IN_KINDS) {
            register(new SqlInListOperator(kind.getName(), kind));
        }
        for (SqlKind kind : SqlKind.LIKE_KINDS) {
            register(new SimpleOperator(kind, 30, SqlSyntax.BINARY, OperandTypeInferences.FIRST_KNOWN,
                    OperandTypeInferences.BINARY_OPERATOR_RETURN_TYPE));
        }
        for (SqlKind kind : SqlKind.IS_NULL_KINDS) {
            // IS NULL kinds are postfix, so unParse writes the operand first and the keyword after
            // it.
            register(new SimpleOperator(kind, 40, SqlSyntax.POSTFIX, OperandTypeInferences.ANY,
                    OperandTypeInferences.BINARY_OPERATOR_RETURN_TYPE));
        }
        for (SqlKind kind : SqlKind.SORT_ITEM_ENDING) {
            register(new SimpleOperator(kind, 10, SqlSyntax.POSTFIX, OperandTypeInferences.ANY, OPERAND_0_TYPE));
        }
        // Precedences decide where unParse adds parentheses. For (a OR b) AND c, the inner OR is
        // written with rightPrec 24, the left precedence of AND. Since 24 >= 22 it gets
        // parentheses. For a AND b AND c nested to the left, the inner AND gets rightPrec 24,
        // which is below its own 25, so no parentheses are added.
        register(new SimpleOperator(SqlKind.AND, 24, SqlSyntax.BINARY, OperandTypeInferences.LOGIC_KNOWN,
                OperandTypeInferences.BINARY_OPERATOR_RETURN_TYPE));
        register(new SimpleOperator(SqlKind.OR, 22, SqlSyntax.BINARY, OperandTypeInferences.LOGIC_KNOWN,
                OperandTypeInferences.BINARY_OPERATOR_RETURN_TYPE));
        register(new SimpleOperator(SqlKind.NOT, 26, SqlSyntax.PREFIX, OperandTypeInferences.LOGIC_KNOWN,
                OperandTypeInferences.BINARY_OPERATOR_RETURN_TYPE));
    }

    private SqlOperators() {
    }

    private static void register(SqlOperator operator) {
        OPERATORS.put(operator.getKind(), operator);
    }

    /**
     * The shared operator of a kind; kinds without one raise IllegalArgumentException.
     */
    public static SqlOperator of(SqlKind kind) {
        SqlOperator operator = OPERATORS.get(kind);
        if (operator == null) {
            throw new IllegalArgumentException("no operator for " + kind);
        }
        return operator;
    }

    public static SqlOperator unresolvedFunc(String name) {
        // Returns a new instance on each call rather than a registered one; it has kind
        // UNRESOLVED_FUNCTION and null inferences.
        return new UnresolvedFunctionOperator(name);
    }

    /**
     * The registered function of that name (any case); unknown names raise FunctionNotExist.
     */
    public static SqlOperator func(String name) {
        return FunctionDefinition.lookup(name);
    }

    /**
     * Operator named by its kind's SQL spelling, with a fixed syntax.
     */
    private static final class SimpleOperator extends SqlOperatorImpl {
        private final SqlSyntax syntax;

        SimpleOperator(SqlKind kind, int precedence, SqlSyntax syntax, OperandTypeInference operandTypeInference,
                       ReturnTypeInference returnTypeInference) {
            // Passing true sets leftPrec = precedence and rightPrec = precedence + 1, so chains of
            // the same operator nest to the left without parentheses; e.g. OR gets 22 and 23.
            super(kind.getName(), kind, precedence, true, operandTypeInference, returnTypeInference);
            this.syntax = syntax;
        }

        @Override
        public SqlSyntax getSyntax() {
            return syntax;
        }
    }
}
