/*
 * Returns the character count of a string operand as an int-typed value; any other result, null
 * included, is rejected with an error.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.type.DataTypeFactory;

/**
 * <pre>
 * 返回字符串长度
 * </pre>
 */
public class Length extends BaseScalarEvaluation {
    private static final long serialVersionUID = 4460143684981794219L;

    private ScalarEvaluation evaluation;

    public Length(ScalarEvaluation evaluation) {
        this.evaluation = evaluation;
        this.type = DataTypeFactory.instance.buildInt();
    }

    @Override
    public Object eval(Object[] input) {
        Object eval = evaluation.eval(input);
        if (eval instanceof String) {
            // String.length counts UTF-16 code units, so a character outside the Basic
            // Multilingual Plane counts as 2.
            return ((String) eval).length();
        } else {
            // A null value also lands in this branch, so LENGTH of null raises
            // FunctionRequireArgument instead of returning null.
            checkScalarSubQueryValue(eval);
            throw Exceptions.of(ErrorCode.FunctionRequireArgument, "LENGTH", "STRING");
        }
    }

    @Override
    protected List<ScalarEvaluation> getChild() {
        return Lists.newArrayList(evaluation);
    }
}
