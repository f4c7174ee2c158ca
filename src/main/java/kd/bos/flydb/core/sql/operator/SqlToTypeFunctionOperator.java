/*
 * Maps each conversion kind to a fixed result type from the factory: DATE, TIME and DATETIME for
 * the three date kinds, and a DECIMAL for every other kind. Operands use ANY typing.
 */
package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.type.DataTypeFactory;

/**
 * TO_DATE, TO_TIME, TO_DATETIME and TO_DECIMAL; the return types match the runtime evaluations.
 */
public class SqlToTypeFunctionOperator extends SqlFunctionOperatorImpl {

    public SqlToTypeFunctionOperator(String name, SqlKind kind) {
        super(name, kind, OperandTypeInferences.ANY, (validator, scope, node) -> {
            DataTypeFactory factory = validator.getTypeFactory();
            switch (kind) {
                case FUNC_TO_DATE:
                    return factory.buildDate();
                case FUNC_TO_TIME:
                    return factory.buildTime();
                case FUNC_TO_DATETIME:
                    return factory.buildDatetime();
                default:
                    // Every kind other than the three date kinds, TO_DECIMAL included, gets
                    // buildDecimal(23, 10).
                    return factory.buildDecimal(23, 10);
            }
        });
    }
}
