/*
 * A group reducer: reduce gets the rows of one group and emits one row. While reading, it collects
 * each call's non-null input values: into a list, or into a TreeSet ordered by compare when the
 * call is DISTINCT, which keeps values that compare equal once. The group keys are copied from the
 * first row. After the loop, each AggCall computes its value from its collection and the row
 * count. For an empty group the keys stay null, COUNT gives 0 and the others give null.
 */
package kd.bos.flydb.core.interpreter.algox;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import kd.bos.algo.RowMeta;
import kd.bos.algox.Collector;
import kd.bos.algox.GroupReduceFunction;
import kd.bos.algox.RowX;
import kd.bos.flydb.core.interpreter.scalar.EvaluationUtil;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.type.DataType;

/**
 * One output row per group: the group keys, then one value per aggregate call.
 */
public class AggregateFunction extends GroupReduceFunction {

    /**
     * Returned unchanged by getResultRowMeta; its columns must follow the output layout of keys
     * then calls.
     */
    private final RowMeta resultRowMeta;

    /**
     * Input positions of the group keys, in output order.
     */
    private final List<Integer> groupList;

    private final List<AggCall> calls;

    public AggregateFunction(RowMeta resultRowMeta, List<Integer> groupList, List<AggCall> calls) {
        this.resultRowMeta = resultRowMeta;
        this.groupList = groupList;
        this.calls = calls;
    }

    @Override
    public void reduce(Iterable<RowX> rows, Collector<RowX> out) {
        int groupCount = groupList.size();
        Object[] result = new Object[groupCount + calls.size()];
        List<Collection<Object>> values = new ArrayList<>(calls.size());
        for (AggCall call : calls) {
            // A DISTINCT call dedups through the comparator, not through equals.
            values.add(call.distinct ? new TreeSet<>(AggregateFunction::compare) : new ArrayList<>());
        }
        long rowCount = 0;
        for (RowX row : rows) {
            Object[] input = row.values();
            // Keys come from the first row only, since every row in a group shares them.
            if (rowCount++ == 0) {
                // The pre-projection puts the group keys at the positions of the output.
                for (int i = 0; i < groupCount; i++) {
                    result[i] = input[groupList.get(i)];
                }
            }
            for (int i = 0; i < calls.size(); i++) {
                Integer index = calls.get(i).index;
                // Null inputs are never collected, and a call with a null index collects nothing;
                // COUNT(*) relies on rowCount instead.
                if (index != null && input[index] != null) {
                    values.get(i).add(input[index]);
                }
            }
        }
        for (int i = 0; i < calls.size(); i++) {
            result[groupCount + i] = calls.get(i).compute(values.get(i), rowCount);
        }
        out.collect(new RowX(result));
    }

    @Override
    public RowMeta getResultRowMeta() {
        return resultRowMeta;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        // Numbers of mixed classes are compared through compareNumber. Anything else must be
        // Comparable to the other value, or the cast and compareTo throw ClassCastException.
        if (a instanceof Number && b instanceof Number) {
            return EvaluationUtil.compareNumber((Number) a, (Number) b);
        }
        return ((Comparable) a).compareTo(b);
    }

    /**
     * One aggregate over input column index: COUNT, SUM, AVG, MIN or MAX. Null values are skipped;
     * COUNT with a null index counts rows. distinct keeps each value once. type is the result
     * type. ignoreNull is taken as given: nulls are skipped in every case, as SQL requires.
     */
    public static class AggCall implements Serializable {

        private final SqlKind kind;

        private final Integer index;

        private final boolean distinct;

        private final DataType type;

        public AggCall(SqlKind kind, Integer index, boolean distinct, boolean ignoreNull, DataType type) {
            this.kind = kind;
            this.index = index;
            this.distinct = distinct;
            this.type = type;
        }

        /**
         * Gets the call's value from the collected values and the group's row count.
         */
        private Object compute(Collection<Object> values, long rowCount) {
            if (kind == SqlKind.FUNC_COUNT) {
                // With qty values 10, 20 and null in a group, COUNT(qty) is 2 and COUNT(*) is 3.
                // The count goes through BigDecimal so convertResult can shape it to the result
                // type.
                return EvaluationUtil.convertResult(type, BigDecimal.valueOf(index == null ? rowCount : values.size()));
            }
            // Only non-COUNT calls reach here: no non-null values means a null result.
            if (values.isEmpty()) {
                return null;
            }
            switch (kind) {
                case FUNC_MIN:
                    return Collections.min(values, AggregateFunction::compare);
                case FUNC_MAX:
                    return Collections.max(values, AggregateFunction::compare);
                case FUNC_SUM:
                case FUNC_AVG:
                    BigDecimal sum = BigDecimal.ZERO;
                    for (Object value : values) {
                        // Every collected value must be a Number; the sum is exact in BigDecimal.
                        sum = sum.add(EvaluationUtil.toBigDecimal((Number) value));
                    }
                    if (kind == SqlKind.FUNC_AVG) {
                        // Divides by the number of collected values, so nulls do not count and
                        // DISTINCT divides by distinct values. DECIMAL128 gives 34 significant
                        // digits. Prices 0.50 and 0.20 give sum 0.70 and average 0.35.
                        sum = sum.divide(BigDecimal.valueOf(values.size()), MathContext.DECIMAL128);
                    }
                    return EvaluationUtil.convertResult(type, sum);
                default:
                    // Any other kind throws.
                    throw new UnsupportedOperationException("Unknown aggregate: " + kind);
            }
        }
    }
}
