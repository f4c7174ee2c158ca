/*
 * Implements SUBSTRING(str, from, count) with 1-based positions, clipping out-of-range requests
 * instead of failing. The constructor demands exactly three arguments and takes the result type
 * from the first. eval validates the string and numeric argument types, then normalises from and
 * count before calling String.substring.
 */
package kd.bos.flydb.core.interpreter.scalar;

import java.util.Arrays;
import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.type.SqlTypeCategory;

/**
 * <pre>
 * 取子串
 * </pre>
 */
public class SubString extends BaseScalarEvaluation {


    private static final long serialVersionUID = 3617005693549829154L;

    private List<ScalarEvaluation> evaluationList;

    public SubString(ScalarEvaluation... evaluations) {
        this.evaluationList = Arrays.asList(evaluations);
        // Arity is checked at construction, so a wrong argument count fails when the expression is
        // built, not per row.
        if (evaluationList.size() != 3) {
            throw Exceptions.of(ErrorCode.FunctionRequireArgument, "SUBSTRING", "3");
        }
        this.type = evaluations[0].getType();
    }

    @Override
    public Object eval(Object[] input) {
        Object eval = evaluationList.get(0).eval(input);
        if (eval == null) {
            return null;
        }

        checkScalarSubQueryValue(eval);
        if (eval instanceof String) {
            ScalarEvaluation fromEval = evaluationList.get(1);
            ScalarEvaluation countEval = evaluationList.get(2);
            // The number-type check on from and count happens only once the first value is known
            // to be a non-null string.
            if (fromEval.getType().getCategory() != SqlTypeCategory.NUMBER
                    || countEval.getType().getCategory() != SqlTypeCategory.NUMBER) {
                throw Exceptions.of(ErrorCode.SubStringRequireNumberArgument);
            }
            int length = ((String) eval).length();
            // intValue truncates, so a from of 2.9 becomes 2.
            int from = ((Number) fromEval.eval(input)).intValue();
            int count = ((Number) countEval.eval(input)).intValue();

            // Empty input or a zero count returns "" before the negative-count check, so ('', 1,
            // -1) yields "" rather than an error.
            if (length == 0 || count == 0) {
                return "";
            }

            if (count < 0) {
                throw Exceptions.of(ErrorCode.NegativeSubstringLength);
            }

            // Positions at or below zero start at the first character.
            if (from <= 0) {
                from = 1;
            }


            // A start past the end yields an empty string: ('abc', 5, 2) gives "".
            if (from > length) {
                return "";
            }

            // Converts to a 0-based index. ('hello', 2, 3) gives substring(1, 4) = "ell", and
            // ('hello', 4, 10) is clipped to substring(3, 5) = "lo".
            from = from - 1;
            if (from + count > length) {
                return ((String) eval).substring(from, length);
            } else {
                return ((String) eval).substring(from, from + count);
            }

        } else {
            throw Exceptions.of(ErrorCode.SubStringRequireStringArgument);
        }


    }

    @Override
    protected List<ScalarEvaluation> getChild() {
        return evaluationList;
    }
}
