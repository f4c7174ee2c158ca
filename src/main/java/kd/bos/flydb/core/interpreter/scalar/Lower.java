/*
 * Lower-cases a string operand and passes null through; any other value is rejected. The result
 * keeps the operand's declared type.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Locale;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;

/**
 * <pre>
 * 返回转换为小写的字符串
 * </pre>
 */
public class Lower extends BaseScalarEvaluation {


    private static final long serialVersionUID = -923233930551603469L;

    private ScalarEvaluation evaluation;

    public Lower(ScalarEvaluation evaluation) {
        this.evaluation = evaluation;
        this.type = evaluation.getType();
    }

    @Override
    public Object eval(Object[] input) {
        final Object eval = evaluation.eval(input);
        if (eval == null) {
            return null;
        }

        if (eval instanceof String) {
            // Locale.ENGLISH makes the mapping independent of the JVM default locale. Under a
            // Turkish locale, for example, 'I' would otherwise become a dotless i.
            return ((String) eval).toLowerCase(Locale.ENGLISH);
        } else {
            checkScalarSubQueryValue(eval);
            // Non-null, non-string values reach checkScalarSubQueryValue and then raise
            // FunctionRequireArgument.
            throw Exceptions.of(ErrorCode.FunctionRequireArgument, "LOWER", "STRING");
        }
    }

    @Override
    protected List<ScalarEvaluation> getChild() {
        return Lists.newArrayList(evaluation);
    }
}
