/*
 * Types the no-argument extension functions: operands use ANY typing, and the result is always the
 * factory's STRING type.
 */
package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.core.sql.tree.SqlKind;

/**
 * VERSION(), CURRENT_USER(), CURRENT_SCHEMA(): no operands, STRING result.
 */
public class SqlExtFunctionOperator extends SqlFunctionOperatorImpl {

    public SqlExtFunctionOperator(String name, SqlKind kind) {
        super(name, kind, OperandTypeInferences.ANY, (validator, scope, node) -> validator.getTypeFactory().buildString());
    }
}
