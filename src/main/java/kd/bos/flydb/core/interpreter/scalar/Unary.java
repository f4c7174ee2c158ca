/*
 * Applies a unary plus or minus to a numeric child expression, keeping the child's type as its
 * own.
 */
package kd.bos.flydb.core.interpreter.scalar;

import java.math.BigDecimal;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.SqlTypeCategory;

public class Unary extends BaseScalarEvaluation {
    
    private String operator;
    private ScalarEvaluation operand;

    public Unary(String operator, ScalarEvaluation operand) {
        this.operator = operator;
        this.operand = operand;

        this.type = operand.getType();
    }

    @Override
    public Object eval(Object[] inputs) {

        Object result = this.operand.eval(inputs);
        
        checkScalarSubQueryValue(result);

        // Plus returns the value untouched, with no null or type check, and every other operator
        // string is treated as negation.
        if (operator.equalsIgnoreCase("+")) return result;

        // The type check comes before the null check, so a non-numeric operand throws even when
        // its value is null.
        if (operand.getType().getCategory() == SqlTypeCategory.NUMBER) {
            if (result == null) return null;
            BigDecimal v = EvaluationUtil.toBigDecimal(this.operand.getType(), result);
            // Negation multiplies by -1 in BigDecimal, so 5 becomes -5, then converts back to the
            // operand's type.
            v = v.multiply(new BigDecimal(-1));
            return EvaluationUtil.convertResult(this.operand.getType(), v);
        }
        throw Exceptions.of(ErrorCode.OperatorRequireNumberArgumentType, "Unary");
    }

    @Override
    public DataType getType() {
        return this.operand.getType();
    }
    
    @Override
    public void setContext(Context context) {
        operand.setContext(context);
    }
}
