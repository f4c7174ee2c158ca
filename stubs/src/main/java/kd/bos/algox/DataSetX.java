// Stand-in for the host platform's dataflow engine: a lazy plan node whose rows are computed in memory at commit.
package kd.bos.algox;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Supplier;

import kd.bos.algo.CustomizedOutput;
import kd.bos.algo.RowMeta;

public class DataSetX {

    private final RowMeta rowMeta;

    private final Supplier<List<Object[]>> plan;

    final JobSession session;

    DataSetX(RowMeta rowMeta, Supplier<List<Object[]>> plan, JobSession session) {
        this.rowMeta = rowMeta;
        this.plan = plan;
        this.session = session;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    /**
     * Runs the plan up to this node.
     */
    List<Object[]> rows() {
        return plan.get();
    }

    public DataSetX map(MapFunction f) {
        return new DataSetX(f.getResultRowMeta(), () -> {
            List<Object[]> out = new ArrayList<>();
            for (Object[] row : rows()) {
                out.add(f.map(new RowX(row)).values());
            }
            return out;
        }, session);
    }

    public DataSetX filter(FilterFunction f) {
        return new DataSetX(rowMeta, () -> {
            List<Object[]> out = new ArrayList<>();
            for (Object[] row : rows()) {
                if (f.test(new RowX(row))) {
                    out.add(row);
                }
            }
            return out;
        }, session);
    }

    /**
     * spec: "name asc,age desc"; each item is split on its last space. Stable; nulls come first
     * when ascending.
     */
    public DataSetX orderBy(String spec) {
        Comparator<Object[]> order = (a, b) -> 0;
        for (String item : spec.split(",")) {
            String text = item.trim();
            int space = text.lastIndexOf(' ');
            int index = rowMeta.getFieldIndex(text.substring(0, space));
            Comparator<Object[]> one = (a, b) -> compare(a[index], b[index]);
            order = order.thenComparing(text.substring(space + 1).toLowerCase(Locale.ROOT).equals("desc") ? one.reversed() : one);
        }
        Comparator<Object[]> comparator = order;
        return new DataSetX(rowMeta, () -> {
            List<Object[]> out = new ArrayList<>(rows());
            out.sort(comparator);
            return out;
        }, session);
    }

    /**
     * The whole data set is one group; f is called once even when there are no rows.
     */
    public DataSetX reduceGroup(GroupReduceFunction f) {
        return new DataSetX(f.getResultRowMeta(), () -> reduce(f, rows()), session);
    }

    /**
     * The flag is ignored in this stub, because every plan runs in the caller's thread when the
     * session commits, so there is no parallelism to set.
     */
    public void setSingleParallel(boolean singleParallel) {
    }

    /**
     * UNION ALL by position; the row meta is this data set's.
     */
    public DataSetX union(DataSetX other) {
        return new DataSetX(rowMeta, () -> {
            List<Object[]> out = new ArrayList<>(rows());
            out.addAll(other.rows());
            return out;
        }, session);
    }

    /**
     * Keeps the first row of each value tuple of the fields; nulls are equal.
     */
    public DataSetX distinct(String... fields) {
        int[] index = indexes(rowMeta, fields);
        return new DataSetX(rowMeta, () -> {
            Set<List<Object>> seen = new LinkedHashSet<>();
            List<Object[]> out = new ArrayList<>();
            for (Object[] row : rows()) {
                if (seen.add(key(row, index))) {
                    out.add(row);
                }
            }
            return out;
        }, session);
    }

    public JoinDataSetX join(DataSetX right) {
        return new JoinDataSetX(this, right, false, false);
    }

    public JoinDataSetX leftJoin(DataSetX right) {
        return new JoinDataSetX(this, right, true, false);
    }

    public JoinDataSetX rightJoin(DataSetX right) {
        return new JoinDataSetX(this, right, false, true);
    }

    public JoinDataSetX fullJoin(DataSetX right) {
        return new JoinDataSetX(this, right, true, true);
    }

    public Grouper groupBy(String... fields) {
        return new Grouper(this, indexes(rowMeta, fields));
    }

    public void output(CustomizedOutput output) {
        session.addOutput(this, output);
    }

    static List<Object[]> reduce(GroupReduceFunction f, List<Object[]> rows) {
        List<RowX> in = new ArrayList<>(rows.size());
        for (Object[] row : rows) {
            in.add(new RowX(row));
        }
        List<Object[]> out = new ArrayList<>();
        f.reduce(in, row -> out.add(row.values()));
        return out;
    }

    static int[] indexes(RowMeta rowMeta, String[] fields) {
        int[] index = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            index[i] = rowMeta.getFieldIndex(fields[i]);
        }
        return index;
    }

    /**
     * Values at index, numbers made equal by value (1 = 1L = 1.0).
     */
    static List<Object> key(Object[] row, int[] index) {
        Object[] key = new Object[index.length];
        for (int i = 0; i < index.length; i++) {
            Object value = row[index[i]];
            key[i] = value instanceof Number ? toDecimal((Number) value).stripTrailingZeros() : value;
        }
        return Arrays.asList(key);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return toDecimal((Number) a).compareTo(toDecimal((Number) b));
        }
        return ((Comparable) a).compareTo(b);
    }

    private static BigDecimal toDecimal(Number n) {
        return n instanceof BigDecimal ? (BigDecimal) n : new BigDecimal(n.toString());
    }
}
