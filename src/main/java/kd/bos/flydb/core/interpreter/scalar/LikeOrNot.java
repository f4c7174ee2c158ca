/*
 * Evaluates SQL LIKE and NOT LIKE with a reduced pattern language. Only a leading and a trailing
 * '%' act as wildcards, and they map the test to contains, endsWith, startsWith or exact equality.
 * The isLikeType flag selects LIKE (true) or NOT LIKE (false) and is compared with the match
 * result, so one class serves both operators.
 */
package kd.bos.flydb.core.interpreter.scalar;

import java.util.Arrays;
import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.SqlTypeCategory;

public class LikeOrNot extends BaseScalarEvaluation {
    private static final long serialVersionUID = 6872011239669070660L;

    private final ScalarEvaluation leftEvaluation;

    private final ScalarEvaluation rightEvaluation;

    /**
     * True for LIKE, false for NOT LIKE.
     */
    private final boolean isLikeType;

    public LikeOrNot(ScalarEvaluation leftEvaluation, ScalarEvaluation rightEvaluation, boolean isLikeType) {
        this.leftEvaluation = leftEvaluation;
        this.rightEvaluation = rightEvaluation;
        this.isLikeType = isLikeType;
        this.type = DataTypeFactory.instance.buildBoolean();
    }


    @Override
    public Object eval(Object[] input) {
        DataType leftType = leftEvaluation.getType();
        DataType rightType = rightEvaluation.getType();

        Object lEval = leftEvaluation.eval(input);
        Object rEval = rightEvaluation.eval(input);

        checkScalarSubQueryValue(lEval, rEval);

        // A null subject counts as no match: LIKE gives false and NOT LIKE gives true. This check
        // and the null-pattern check both run before the type checks.
        if (lEval == null) {
            return !isLikeType;
        }
        if (rEval == null) {
            throw Exceptions.of(ErrorCode.LikePatternNull);
        }

        // Both declared types must be in the string category; this is checked only once both
        // values are known to be non-null.
        if (leftType.getCategory() != SqlTypeCategory.STRING) {
            throw Exceptions.of(ErrorCode.LikePatternRequireStringType, leftType.getTypeName().name());
        }
        if (rightType.getCategory() != SqlTypeCategory.STRING) {
            throw Exceptions.of(ErrorCode.LikePatternRequireStringType, rightType.getTypeName().name());
        }

        // The pattern is trimmed but the subject is not, so 'ab ' LIKE 'ab ' compares "ab " with
        // "ab" and gives false. A '%' or '_' inside the pattern is matched literally.
        String pattern = rEval.toString().trim();
        boolean leftLike = false;
        boolean rightLike = false;

        // The leading '%' is stripped before the trailing one is tested. So '%' alone becomes an
        // empty suffix test that every subject passes, while '%ab%' becomes contains("ab").
        if (pattern.startsWith("%")) {
            leftLike = true;
            pattern = pattern.substring(1);
        }
        if (pattern.endsWith("%")) {
            rightLike = true;
            pattern = pattern.substring(0, pattern.length() - 1);
        }

        if (leftLike && rightLike) {
            // Comparing isLikeType with the match result inverts the match for NOT LIKE.
            return isLikeType == lEval.toString().contains(pattern);
        } else if (leftLike) {
            return isLikeType == lEval.toString().endsWith(pattern);
        } else if (rightLike) {
            return isLikeType == lEval.toString().startsWith(pattern);
        } else {
            return isLikeType == lEval.equals(pattern);
        }
    }


    @Override
    protected List<ScalarEvaluation> getChild() {
        return Arrays.asList(leftEvaluation, rightEvaluation);
    }
}
