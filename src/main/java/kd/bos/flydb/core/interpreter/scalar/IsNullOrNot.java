/*
 * Implements IS NULL and IS NOT NULL for one child expression, with the isNullType flag choosing
 * between them. The result is always a non-null Boolean.
 */
package kd.bos.flydb.core.interpreter.scalar;

import java.util.Collections;
import java.util.List;

import kd.bos.flydb.core.sql.type.DataTypeFactory;

/**
 * is null or is not null operation
 */
public class IsNullOrNot extends BaseScalarEvaluation {

    private static final long serialVersionUID = 3310866973072610515L;
    private final ScalarEvaluation evaluation;
    /**
     * True means IS NULL, false means IS NOT NULL.
     */
    private final boolean isNullType;

    public IsNullOrNot(ScalarEvaluation evaluation, boolean isNullType) {
        this.evaluation = evaluation;
        this.isNullType = isNullType;
        this.type = DataTypeFactory.instance.buildBoolean();
    }

    @Override
    public Object eval(Object[] inputs) {
        Object eval = evaluation.eval(inputs);
        // This runs before the null test, so a collection from a subquery throws rather than
        // counting as not null.
        checkScalarSubQueryValue(eval);
        // The value's nullness is matched against the flag: a null value with isNullType false
        // gives false.
        return (eval == null) == isNullType;
    }

    @Override
    protected List<ScalarEvaluation> getChild() {
        return Collections.singletonList(evaluation);
    }
}
