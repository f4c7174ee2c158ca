/*
 * Binary operator whose inference strategies come from the caller, with both numeric constructor
 * arguments fixed at 100.
 */
package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.core.sql.tree.SqlKind;

public class SqlBinaryOperator extends SqlOperatorImpl {
    public SqlBinaryOperator(String name, SqlKind sqlKind, OperandTypeInference operandTypeInference, ReturnTypeInference returnTypeInference) {
        super(name, sqlKind, 100, 100, operandTypeInference, returnTypeInference);
    }
}
