/*
 * Types TO_CHAR calls: operands use ANY typing, and the result is always the factory's STRING
 * type.
 */
package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.core.sql.tree.SqlKind;

/**
 * TO_CHAR(value, format), returns STRING.
 */
public class SqlToCharFunctionOperator extends SqlFunctionOperatorImpl {

    public SqlToCharFunctionOperator(String name, SqlKind kind) {
        super(name, kind, OperandTypeInferences.ANY, (validator, scope, node) -> validator.getTypeFactory().buildString());
    }
}
